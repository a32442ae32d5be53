/*
 * Function object that closes the reset dialog by clearing its shared visibility flag.
 */
package ui.screens

import androidx.compose.runtime.MutableState

class CancelResetAction(private val showResetDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showResetDialog.value = false
    }
}
