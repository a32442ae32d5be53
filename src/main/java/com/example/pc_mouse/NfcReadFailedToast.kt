/*
 * Shows a short toast with the exception's message, then closes the NFC read dialog.
 */
package com.example.pc_mouse

import android.widget.Toast

internal suspend fun showNfcReadFailedToast(activity: MainActivity, e: Exception) {
    Toast.makeText(activity, "Operation failed: ${e.message}", Toast.LENGTH_SHORT).show()
    activity.closeNfcReadDialog()
}
