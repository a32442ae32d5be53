/*
 * Shows a short toast confirming that NFC data from a URL was applied.
 */
package com.example.pc_mouse

import android.widget.Toast

internal suspend fun showNfcUrlAppliedToast(activity: MainActivity) {
    Toast.makeText(activity, "NFC data from URL applied successfully!", Toast.LENGTH_SHORT).show()
}
