/*
 * Applies settings from a string map to the service's DPI and polling-rate state; each key is
 * optional.
 */
package com.example.pc_mouse.network

import android.util.Log

internal fun NetworkService.handleNfcData(params: Map<String, String>) {
    try {
        // One dpi value sets both axes; missing or non-numeric values, such as "abc", leave state
        // unchanged.
        params["dpi"]?.toIntOrNull()?.let { newDPI ->
            _currentDPIX.value = newDPI
            _currentDPIY.value = newDPI
        }
        params["polling"]?.toIntOrNull()?.let { newPolling ->
            _currentPollingRate.value = newPolling
        }
    } catch (e: Exception) {
        Log.e("NetworkService", "Failed to update settings", e)
    }
}
