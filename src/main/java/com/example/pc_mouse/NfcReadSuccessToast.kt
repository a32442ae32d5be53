/*
 * Shows a short toast reporting a successful NFC read, then closes the read dialog.
 */
package com.example.pc_mouse

import android.widget.Toast

internal suspend fun showNfcReadSuccessToast(activity: MainActivity) {
    Toast.makeText(activity, "NFC data read successfully!", Toast.LENGTH_SHORT).show()
    activity.closeNfcReadDialog()
}
