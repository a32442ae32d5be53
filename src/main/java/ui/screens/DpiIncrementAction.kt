/*
 * Raises dpiY by one dpiStep, capped at dpiMaxValue; with cap 1000 and step 100, 950 becomes 1000.
 */
package ui.screens

import androidx.compose.runtime.MutableState

// Botón + del stepper DPI Y.
internal class DpiIncrementAction(
    private val dpiMaxValue: Float,
    private val dpiStep: Float,
    private val dpiY: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        if (dpiY.value < dpiMaxValue) dpiY.value = (dpiY.value + dpiStep).coerceAtMost(dpiMaxValue)
    }
}
