/*
 * Sets the scroll DIY flag and, when it is switched off, puts the debounce time back to the preset
 * of the current scroll level.
 */
package ui.screens

import androidx.compose.runtime.MutableState

internal class ScrollDiyToggle(
    private val scrollModeParams: Map<String, Pair<Int, Int>>,
    private val scrollDIYEnabled: MutableState<Boolean>,
    private val scrollLevel: MutableState<String>,
    private val debounceTime: MutableState<Int>
) {
    operator fun invoke(enabled: Boolean) {
        scrollDIYEnabled.value = enabled
        // Leaving DIY mode restores the preset value of the current level
        if (!enabled) {
            // A level missing from the table leaves the debounce time as it is, and only the
            // pair's first value is used here.
            scrollModeParams[scrollLevel.value]?.let {
                debounceTime.value = it.first
            }
        }
    }
}
