/*
 * Callback that writes each received toggle value straight into the shared MS-enabled state.
 */
package ui.screens

import androidx.compose.runtime.MutableState

// MS Protocol Section
internal class MsEnabledChangeHandler(
    private val msEnabledState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        msEnabledState.value = enabled
    }
}
