/*
 * When a device is selected, this sets isApplying and launches a coroutine that builds three DPI
 * levels. The active level takes the current X and Y, and the others come from dpiLevels or fall
 * back to 800, 1600 and 2400. All six values, the active level and its X and Y go to setDPI, and
 * the service's local state is then updated from the same numbers on its own scope. After a
 * one-second delay the flag is cleared, even when an exception was caught.
 */
package ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.viewModelScope
import com.example.pc_mouse.model.MouseDevice
import com.example.pc_mouse.network.DPILevel
import com.example.pc_mouse.network.NetworkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Botón Aplicar DPI.
internal class DpiApplyAction(
    private val selectedDevice: State<MouseDevice?>,
    private val scope: CoroutineScope,
    private val isApplying: MutableState<Boolean>,
    private val networkService: NetworkService,
    private val currentLevel: MutableState<Int>,
    private val dpiX: MutableState<Float>,
    private val dpiLevels: State<List<DPILevel>>,
    private val dpiY: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        // Without a selected device nothing happens and isApplying is left untouched.
        if (selectedDevice.value != null) {
            isApplying.value = true
            scope.launch {
                try {
                    // For example, currentLevel 2 and dpiX 1750.9 give l2x 1750 because toInt
                    // truncates, while l1x is dpiLevels[0].x, or 800 if the list is empty; a level
                    // outside 1 to 3 replaces none of them.
                    val l1x = if (currentLevel.value == 1) dpiX.value.toInt()
                              else dpiLevels.value.getOrNull(0)?.x ?: 800
                    val l1y = if (currentLevel.value == 1) dpiY.value.toInt()
                              else dpiLevels.value.getOrNull(0)?.y ?: 800
                    val l2x = if (currentLevel.value == 2) dpiX.value.toInt()
                              else dpiLevels.value.getOrNull(1)?.x ?: 1600
                    val l2y = if (currentLevel.value == 2) dpiY.value.toInt()
                              else dpiLevels.value.getOrNull(1)?.y ?: 1600
                    val l3x = if (currentLevel.value == 3) dpiX.value.toInt()
                              else dpiLevels.value.getOrNull(2)?.x ?: 2400
                    val l3y = if (currentLevel.value == 3) dpiY.value.toInt()
                              else dpiLevels.value.getOrNull(2)?.y ?: 2400

                    val level = currentLevel.value
                    val x = dpiX.value.toInt()
                    val y = dpiY.value.toInt()
                    networkService.setDPI(l1x, l1y, l2x, l2y, l3x, l3y, x, y, level)

                    // Actualiza el estado local con los valores enviados
                    networkService.viewModelScope.launch {
                        // The values sent above, not the state read later, so edits made
                        // meanwhile do not reach the local copy.
                        networkService.updateDPILocally(
                            level, x, y,
                            listOf(DPILevel(1, l1x, l1y), DPILevel(2, l2x, l2y), DPILevel(3, l3x, l3y))
                        )
                    }

                    delay(1000)
                } catch (_: Exception) { }
                // This is reached after success or a caught exception, so a failed send does not
                // leave the button stuck in the applying state.
                isApplying.value = false
            }
        }
    }
}
