/*
 * Marks the service disconnected and clears the mouse list in one step.
 */
package com.example.pc_mouse.network

internal fun NetworkService.handleConnectionFailure() {
    _isConnected.value = false
    _connectedMice.value = emptyList()
}
