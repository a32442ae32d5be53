/*
 * Renders the confirm button of the factory-reset dialog and runs the reset when tapped. The click
 * closes the dialog and sets the resetting flag before launching a coroutine in the supplied
 * scope, so anything reading that flag can show progress at once. The coroutine asks the network
 * service to reset, waits one second, then requests the current device info. The flag is cleared
 * after success or after any exception.
 */
package ui.screens

import android.util.Log

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.pc_mouse.network.NetworkService
import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConfirmResetButton(
    private val scope: CoroutineScope,
    private val showResetDialog: MutableState<Boolean>,
    private val isResetting: MutableState<Boolean>,
    private val networkService: NetworkService,
    private val languageManager: LanguageManager
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                showResetDialog.value = false
                isResetting.value = true
                scope.launch {
                    try {
                        networkService.factoryReset()
                        delay(1000)
                        // Refresh the device info after the reset
                        networkService.requestCurrentDeviceInfo()
                        isResetting.value = false
                    } catch (e: Exception) {
                        Log.e("AdvancedScreen", "Error resetting to factory settings", e)
                        isResetting.value = false
                    }
                }
            },
            content = { Text(languageManager.getString(LocalizationKey.CONFIRM)) }
        )
    }
}
