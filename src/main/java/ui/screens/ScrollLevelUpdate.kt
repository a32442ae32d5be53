/*
 * Binds one scroll level name to the scroll preset table and the shared scroll states, for use as
 * a no-argument handler.
 */
package ui.screens

import androidx.compose.runtime.MutableState

internal class ScrollLevelUpdate(
    private val level: String,
    private val scrollModeParams: Map<String, Pair<Int, Int>>,
    private val scrollLevel: MutableState<String>,
    private val scrollDIYEnabled: MutableState<Boolean>,
    private val debounceTime: MutableState<Int>,
    private val samplingRate: MutableState<Int>
) {
    operator fun invoke() {
        // Delegates to updateScrollParams with the bound level passed last, so the argument order
        // must match that function.
        updateScrollParams(scrollModeParams, scrollLevel, scrollDIYEnabled, debounceTime, samplingRate, level)
    }
}
