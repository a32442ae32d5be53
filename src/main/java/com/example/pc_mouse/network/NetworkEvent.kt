/*
 * Network events share one sealed base, so a when over them can be exhaustive.
 */
package com.example.pc_mouse.network

import com.example.pc_mouse.model.MouseDevice

sealed class NetworkEvent {
    data class ConnectionStateChanged(val isConnected: Boolean) : NetworkEvent()
    data class DeviceListUpdated(val devices: List<MouseDevice>) : NetworkEvent()
}
