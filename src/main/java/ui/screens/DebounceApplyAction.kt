/*
 * Wraps the debounce apply step as a no-argument callable that captures the selected device,
 * coroutine scope, network service, busy flag and the four debounce states.
 */
package ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.pc_mouse.model.MouseDevice
import com.example.pc_mouse.network.NetworkService
import kotlinx.coroutines.CoroutineScope

internal class DebounceApplyAction(
    private val selectedDevice: State<MouseDevice?>,
    private val scope: CoroutineScope,
    private val networkService: NetworkService,
    private val isApplying: MutableState<Boolean>,
    private val clickLevel: MutableState<String>,
    private val beforePress: MutableState<Int>,
    private val scrollLevel: MutableState<String>,
    private val debounceTime: MutableState<Int>
) {
    operator fun invoke() {
        // The device is passed as a State rather than its value, so applySettings reads whichever
        // device is selected when it runs.
        applySettings(selectedDevice, scope, networkService, isApplying, clickLevel, beforePress, scrollLevel, debounceTime)
    }
}
