/*
 * Shows a long toast asking the user to connect a device first.
 */
package com.example.pc_mouse

import android.widget.Toast

internal suspend fun showNoDeviceToast(activity: MainActivity) {
    Toast.makeText(activity, "No device available. Please connect your device first.", Toast.LENGTH_LONG).show()
}
