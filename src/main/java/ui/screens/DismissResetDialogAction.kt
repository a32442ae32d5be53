/*
 * Hides the reset dialog by setting its shared visibility flag to false.
 */
package ui.screens

import androidx.compose.runtime.MutableState

class DismissResetDialogAction(private val showResetDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showResetDialog.value = false
    }
}
