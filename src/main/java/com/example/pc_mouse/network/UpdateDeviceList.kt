/*
 * Replaces the mouse list with a DeviceListUpdated event's devices; other event types throw.
 */
package com.example.pc_mouse.network

import android.util.Log

internal fun NetworkService.updateDeviceList(event: NetworkEvent) {
    Log.d("NetworkService", "Updating device list: ${(event as NetworkEvent.DeviceListUpdated).devices}")
    // Compiles because the cast above smart-casts event.
    _connectedMice.value = event.devices
}
