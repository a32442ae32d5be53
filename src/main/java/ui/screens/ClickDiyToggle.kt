/*
 * Switches the click DIY flag and, when it is turned off, resets before-press from the preset list
 * of the current click level.
 */
package ui.screens

import androidx.compose.runtime.MutableState

internal class ClickDiyToggle(
    private val clickModeParams: Map<String, List<Int>>,
    private val clickDIYEnabled: MutableState<Boolean>,
    private val clickLevel: MutableState<String>,
    private val beforePress: MutableState<Int>
) {
    operator fun invoke(enabled: Boolean) {
        clickDIYEnabled.value = enabled
        // Leaving DIY mode restores the preset value of the current level
        if (!enabled) {
            // An unknown level leaves before-press unchanged, and each preset list needs at least
            // two entries because index 1 is read.
            clickModeParams[clickLevel.value]?.let {
                beforePress.value = it[1]
            }
        }
    }
}
