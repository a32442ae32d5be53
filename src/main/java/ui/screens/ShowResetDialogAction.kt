/*
 * Function object that opens the reset dialog by setting its shared visibility flag to true.
 */
package ui.screens

import androidx.compose.runtime.MutableState

class ShowResetDialogAction(private val showResetDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showResetDialog.value = true
    }
}
