package ui.screens

import androidx.compose.runtime.MutableState

// onValueChange del slider DPI Y.
internal class DpiSliderValueChange(
    private val dpiStep: Float,
    private val dpiY: MutableState<Float>
) : (Float) -> Unit {
    // onValueChange lambda — trunca al múltiplo de dpiStep inferior
    override fun invoke(value: Float) {
        // Truncates down to a dpiStep multiple: step 100 turns 1650 into 1600.
        dpiY.value = (value / dpiStep).toInt() * dpiStep
    }
}
