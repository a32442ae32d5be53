/*
 * Binds one click level name to the click preset table and the shared click states, so a button
 * can later apply that level without arguments.
 */
package ui.screens

import androidx.compose.runtime.MutableState

internal class ClickLevelUpdate(
    private val level: String,
    private val clickModeParams: Map<String, List<Int>>,
    private val clickLevel: MutableState<String>,
    private val afterPress: MutableState<Int>,
    private val clickDIYEnabled: MutableState<Boolean>,
    private val beforePress: MutableState<Int>,
    private val beforeRelease: MutableState<Int>,
    private val afterRelease: MutableState<Int>
) {
    operator fun invoke() {
        // All work is delegated to updateClickParams with the bound level passed last, so the
        // state order here must match that function's parameters.
        updateClickParams(clickModeParams, clickLevel, afterPress, clickDIYEnabled, beforePress, beforeRelease, afterRelease, level)
    }
}
