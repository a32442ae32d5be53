/*
 * Renders an apply button that sends the chosen rate and LOD for the selected device through the
 * network service, then mirrors them into the service's local state. Nothing happens when no
 * device is selected. isApplying is set true at the tap. It is cleared one second after a
 * successful send, or at once when the call throws.
 */
package ui.screens

import android.util.Log
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.example.pc_mouse.model.MouseDevice
import com.example.pc_mouse.network.NetworkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 应用配置（Apply）
 */
@Composable
private fun PollingRateApplyAction(
    coroutineScope: CoroutineScope,
    networkService: NetworkService,
    selectedDevice: State<MouseDevice?>,
    selectedRate: MutableState<Int>,
    selectedLOD: MutableState<Double>,
    isApplying: MutableState<Boolean>
) {
    Button(
        onClick = {
            selectedDevice.value?.let { device ->
                isApplying.value = true
                // The values are taken at the tap, so the local state below records what was sent
                val rate = selectedRate.value
                val lod = selectedLOD.value
                coroutineScope.launch {
                    try {
                        // The local update below runs only if this call returns without throwing;
                        // any exception skips straight to the catch.
                        networkService.setPollingRateAndLOD(
                            rate,
                            lod,
                            device.pid,
                            device.rfid
                        )
                        // 在ViewModel作用域内同步本地回报率状态
                        networkService.viewModelScope.launch {
                            Log.d("PollingRateScreen", "更新回报率 从: ${networkService.currentPollingRate.value} 到: ${selectedRate.value}")
                            // The update is launched in the service's own viewModelScope, so it is
                            // not tied to coroutineScope and is not awaited. The delay below
                            // starts without waiting for it.
                            networkService.updatePollingRateLocally(rate, lod)
                        }
                        // The one-second pause keeps the applying state set briefly after a
                        // successful send before it is cleared.
                        delay(1000)
                        isApplying.value = false
                    } catch (e: Exception) {
                        // Any failure, including cancellation of coroutineScope, clears the
                        // applying state without touching the local values.
                        isApplying.value = false
                    }
                }
            }
        }
    ) {
        Text("应用", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
