/*
 * Copies the flag from a ConnectionStateChanged event; any other event type throws
 * ClassCastException.
 */
package com.example.pc_mouse.network

internal fun NetworkService.setConnectionState(event: NetworkEvent) {
    _isConnected.value = (event as NetworkEvent.ConnectionStateChanged).isConnected
}
