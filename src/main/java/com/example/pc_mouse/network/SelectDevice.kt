/*
 * Asks the peer for details on a chosen mouse by sending a dev_info_req message keyed by its pid
 * and rfid.
 */
package com.example.pc_mouse.network

import android.util.Log

import com.example.pc_mouse.model.MouseDevice

internal fun NetworkService.selectDevice(device: MouseDevice) {
    try {
        val request = Message(
            type = "dev_info_req",
            pid = device.pid,
            rfid = device.rfid
        )
        sendMessage(request)
    } catch (e: Exception) {
        Log.e("NetworkService", "Failed to send device info request", e)
    }
}
