/*
 * Stores a slider's float as the before-press value, truncating toward zero, so 3.9 becomes 3.
 */
package ui.screens

import androidx.compose.runtime.MutableState

internal class BeforePressChange(private val beforePress: MutableState<Int>) {
    operator fun invoke(value: Float) {
        beforePress.value = value.toInt()
    }
}
