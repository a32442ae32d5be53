package ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class SleepTimeChangeHandler(
    private val sleepTimeState: MutableState<Float>
) : Lambda<Unit>(1), Function1<Float, Unit> {
    /**
     * Stores the float unchanged; no clamping or rounding happens here.
     */
    override fun invoke(p1: Float) {
        sleepTimeState.value = p1
    }
}
