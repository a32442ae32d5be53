package ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class SensorAngleChangeHandler(
    private val sensorAngleState: MutableState<Int>
) : Lambda<Unit>(1), Function1<Float, Unit> {
    override fun invoke(p1: Float) {
        // toInt truncates toward zero, so 44.9f stores 44 and -0.7f stores 0.
        sensorAngleState.value = p1.toInt()
    }
}
