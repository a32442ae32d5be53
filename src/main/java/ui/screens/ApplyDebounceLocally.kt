/*
 * Hands the current debounce settings, read from four Compose states, to the network service in
 * one suspend call.
 */
package ui.screens

import androidx.compose.runtime.MutableState
import com.example.pc_mouse.network.NetworkService

internal suspend fun applyDebounceLocally(
    networkService: NetworkService,
    clickLevel: MutableState<String>,
    beforePress: MutableState<Int>,
    scrollLevel: MutableState<String>,
    debounceTime: MutableState<Int>
) {
    // The values are read when the call starts, so later state edits do not reach this call.
    networkService.updateDebounceLocally(
        clickLevel.value,
        beforePress.value,
        scrollLevel.value,
        debounceTime.value
    )
}
