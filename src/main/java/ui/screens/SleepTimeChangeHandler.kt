/*
 * Callback that stores each received seconds value unchanged into the shared sleep-time state.
 */
package ui.screens

import androidx.compose.runtime.MutableState

internal class SleepTimeChangeHandler(
    private val sleepTimeState: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(seconds: Float) {
        sleepTimeState.value = seconds
    }
}
