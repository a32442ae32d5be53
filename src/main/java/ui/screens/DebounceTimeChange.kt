/*
 * Stores a slider's float as the debounce time, truncating toward zero, so 12.7 becomes 12.
 */
package ui.screens

import androidx.compose.runtime.MutableState

internal class DebounceTimeChange(private val debounceTime: MutableState<Int>) {
    operator fun invoke(value: Float) {
        debounceTime.value = value.toInt()
    }
}
