/*
 * Lowers dpiY by one dpiStep with a floor of 100, so 150 with step 100 becomes 100.
 */
package ui.screens

import androidx.compose.runtime.MutableState

// Botón − del stepper DPI Y.
internal class DpiDecrementAction(
    private val dpiStep: Float,
    private val dpiY: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        if (dpiY.value > 100f) dpiY.value = (dpiY.value - dpiStep).coerceAtLeast(100f)
    }
}
