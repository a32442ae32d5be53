/*
 * Function object that writes each received toggle value into the shared line-correction state, so
 * Compose readers of it recompose.
 */
package ui.screens

import androidx.compose.runtime.MutableState

// Line Correction
internal class LineCorrectionChangeHandler(
    private val lineCorrectionState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        lineCorrectionState.value = enabled
    }
}
