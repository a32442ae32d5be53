/*
 * Callback that stores each float angle it receives as an Int in shared state.
 */
package ui.screens

import androidx.compose.runtime.MutableState

internal class SensorAngleChangeHandler(
    private val sensorAngleState: MutableState<Int>
) : (Float) -> Unit {
    override fun invoke(angle: Float) {
        // toInt truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
        sensorAngleState.value = angle.toInt()
    }
}
