package ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.pc_mouse.network.NetworkService
import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Settings screen for the selected device. It shows the values read from networkService and sends
 * them back in one set_advanced message when Apply is pressed. If no device is selected, Apply
 * does nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdvancedScreen(networkService: NetworkService, onNavigateToHome: () -> Unit) {
    // remember keeps the result of LanguageManager.getInstance() across recompositions. The lookup
    // runs once while this screen stays in composition, and that same instance is passed to every
    // text helper below.
    val languageManager = remember { LanguageManager.getInstance() }
    
    // 获取当前设备和设置
    val sleepTime by networkService.sleepTime.collectAsState()
    // Each collectAsState read subscribes to a flow on networkService. A new emission recomposes
    // the screen and also restarts the LaunchedEffect that is keyed on these values further down.
    val lineCorrection by networkService.lineCorrection.collectAsState()
    val msEnabled by networkService.msEnabled.collectAsState()
    // selectedDevice has two jobs. It is the key for asking for device info again, and it is the
    // guard that makes Apply do nothing while it is null.
    val selectedDevice by networkService.selectedDevice.collectAsState()
    val sensorAngle by networkService.sensorAngle.collectAsState()
    
    // 本地状态管理
    // The handlers and buttons below take the MutableStates themselves.
    val currentSleepTimeState = remember { mutableStateOf(sleepTime.toFloat()) }
    val currentLineCorrectionState = remember { mutableStateOf(lineCorrection) }
    val currentMsEnabledState = remember { mutableStateOf(msEnabled) }
    val currentSensorAngleState = remember { mutableStateOf(sensorAngle) }
    // isApplying and isResetting each control the enabled flag of one button, so a running
    // operation greys out only its own button.
    val isApplyingState = remember { mutableStateOf(false) }
    val showResetDialogState = remember { mutableStateOf(false) }
    val isResettingState = remember { mutableStateOf(false) }
    // These var delegates read and write the same MutableState objects that go to CardContent and
    // the button helpers, so a change made through either path is seen by both.
    var currentSleepTime by currentSleepTimeState
    var currentLineCorrection by currentLineCorrectionState
    var currentMsEnabled by currentMsEnabledState
    var currentSensorAngle by currentSensorAngleState
    var isApplying by isApplyingState
    // These are declared with val, so this function only reads the dialog and reset flags. They
    // are changed through the MutableState objects passed to the action helpers.
    val showResetDialog by showResetDialogState
    val isResetting by isResettingState
    
    // 进入AdvancedScreen时，请求当前设备信息
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition and does not run again
        // on recomposition.
        networkService.requestCurrentDeviceInfo()
    }
    
    // 当选中设备变化时，重新请求设备信息
    LaunchedEffect(selectedDevice) {
        // The null check skips the request while no device is chosen. The effect restarts each
        // time selectedDevice changes to a different value.
        if (selectedDevice != null) {
            networkService.requestCurrentDeviceInfo()
        }
    }
    
    // 当读取到的值变化时，更新UI显示
    LaunchedEffect(sleepTime, lineCorrection, msEnabled, sensorAngle) {
        // The Int sleep time is widened to Float to match the slider state.
        currentSleepTime = sleepTime.toFloat()
        currentLineCorrection = lineCorrection
        currentMsEnabled = msEnabled
        currentSensorAngle = sensorAngle
    }
    
    // 获取协程作用域
    val scope = rememberCoroutineScope()
    
    // 黑色背景
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // The Scaffold is transparent so the black Box behind it shows through. Only the top bar
        // sets its own black container.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { AdvancedSettingsTitle(languageManager)() },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Black
                    )
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 设置卡片
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color.DarkGray.copy(alpha = 0.45f)
                    )
                ) {
                    // The card gets the MutableStates rather than plain values, so slider and
                    // switch changes write straight into this screen's local state. Nothing is
                    // sent to networkService until Apply is pressed.
                    CardContent(
                        languageManager = languageManager,
                        currentSleepTime = currentSleepTimeState,
                        currentSensorAngle = currentSensorAngleState,
                        currentLineCorrection = currentLineCorrectionState,
                        currentMsEnabled = currentMsEnabledState
                    )
                }
                
                // 中间空白区域，将红色按钮推到底部
                Spacer(modifier = Modifier.weight(1f))
                
                // Reset按钮（红色）
                Button(
                    onClick = ShowResetDialogAction(showResetDialogState),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = !isResetting,
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Red.copy(alpha = 0.8f)
                    )
                ) {
                    // ResetButtonContent returns a function, which is called here with the
                    // Button's RowScope as receiver. It gets isResettingState rather than the
                    // plain Boolean, so it reads the live reset flag.
                    ResetButtonContent(languageManager, isResettingState)(this)
                }
                
                // Reset确认对话框
                if (showResetDialog) {
                    // The dialog only opens and closes here. ConfirmResetButton gets the isResetting
                    // state, which is what disables the red button while a reset is running.
                    AlertDialog(
                        onDismissRequest = DismissResetDialogAction(showResetDialogState),
                        confirmButton = {
                            ConfirmResetButton(
                                scope = scope,
                                showResetDialog = showResetDialogState,
                                isResetting = isResettingState,
                                networkService = networkService,
                                languageManager = languageManager
                            )()
                        },
                        dismissButton = {
                            TextButton(onClick = CancelResetAction(showResetDialogState)) {
                                // This follows the same pattern as the reset button: the helper's
                                // result is called with the TextButton's RowScope as receiver.
                                CancelButtonText(languageManager)(this)
                            }
                        },
                        title = {
                            ResetTitle(languageManager)
                        },
                        text = {
                            ResetMessage(languageManager)
                        }
                    )
                }
                
                // This gap separates the red reset button from the blue Apply button. The weighted
                // Spacer above pushes both buttons to the bottom of the column.
                Spacer(modifier = Modifier.height(16.dp))
                
                // APPLY按钮（蓝色）
                Button(
                    onClick = {
                        if (selectedDevice == null) return@Button
                        
                        isApplying = true
                        
                        scope.launch {
                            // One set_advanced message carries all four values.
                            networkService.setAdvancedSettings(
                                currentSleepTime.roundToInt(),
                                currentLineCorrection,
                                currentMsEnabled,
                                currentSensorAngle
                            )
                            
                            // 等待3秒
                            delay(3000)
                            
                            // isApplying stays true for the 3 s wait. This keeps Apply disabled, so
                            // a second press cannot start a new send while one is in progress.
                            isApplying = false
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = !isApplying,
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF2196F3)
                    )
                ) {
                    // ApplyButtonContent gets isApplyingState, the same state that disables Apply
                    // during the 3 s wait after sending.
                    ApplyButtonContent(languageManager, isApplyingState)(this)
                }
            }
        }
    }
}

/**
 * This is a fixed 80 dp wide card showing a value in millimetres. isSelected switches its colour
 * between the blue used by Apply and the grey used by the settings card.
 */
@Composable
private fun LiftOffDistanceButton(
    value: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // clickable sits on the card itself, so the whole 80 dp card is the touch target for onClick.
    Card(
        modifier = Modifier
            .width(80.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) Color(0xFF2196F3) else Color.DarkGray.copy(alpha = 0.45f)
        )
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "${value}mm",
                color = if (isSelected) Color.White else Color.Gray,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * The settings card: sleep time and sensor angle sliders, line correction and motion sync switches.
 */
@Composable
private fun CardContent(
    languageManager: LanguageManager,
    currentSleepTime: MutableState<Float>,
    currentSensorAngle: MutableState<Int>,
    currentLineCorrection: MutableState<Boolean>,
    currentMsEnabled: MutableState<Boolean>
) {
    // These colours are built on each composition of the card and shared by both sliders, so the
    // sleep and angle sliders look the same.
    val sliderColors = SliderDefaults.colors(
        thumbColor = Color.White,
        activeTrackColor = Color(0xFF2196F3),
        inactiveTrackColor = Color.DarkGray
    )
    Column(modifier = Modifier.padding(16.dp)) {
        // The label rounds the Float, so a slider at 7.4 reads "7s" and one at 7.5 reads "8s".
        // Apply rounds with the same roundToInt, so the number shown is the number sent.
        Text(
            "${languageManager.getString(LocalizationKey.SLEEP_TIME)}: ${currentSleepTime.value.roundToInt()}s",
            color = Color.White
        )
        // No steps are set, so the thumb moves continuously from 1 to 60. Rounding keeps the sent
        // sleep time between 1 and 60 seconds; for example, 12.6 becomes 13.
        Slider(
            value = currentSleepTime.value,
            onValueChange = SleepTimeChangeHandler(currentSleepTime),
            valueRange = 1f..60f,
            colors = sliderColors
        )
        Text(
            "${languageManager.getString(LocalizationKey.SENSOR_ANGLE)}: ${currentSensorAngle.value}°",
            color = Color.White
        )
        // The angle is stored as an Int but the Slider needs a Float, so the value is widened
        // here. The range is -30 to 30 degrees, and the label above shows the stored Int.
        Slider(
            value = currentSensorAngle.value.toFloat(),
            onValueChange = SensorAngleChangeHandler(currentSensorAngle),
            valueRange = -30f..30f,
            colors = sliderColors
        )
        // Each switch shows the local state, and its handler gets that same MutableState. A toggle
        // stays local until Apply sends it with the other three values.
        SwitchRow(languageManager.getString(LocalizationKey.LINE_CORRECTION), currentLineCorrection.value, LineCorrectionChangeHandler(currentLineCorrection))
        SwitchRow(languageManager.getString(LocalizationKey.MOTION_SYNC), currentMsEnabled.value, MsEnabledChangeHandler(currentMsEnabled))
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // SpaceBetween puts the label at the start and the switch at the end of the full-width row.
    // CenterVertically lines the text up with the switch's height.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Color.White)
        // The switch has no state of its own. It shows whatever checked value the caller passes
        // and reports taps through onCheckedChange.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
private fun ResetTitle(languageManager: LanguageManager) {
    // This is the title of the reset confirmation dialog, taken from the localized FACTORY_RESET
    // string.
    Text(languageManager.getString(LocalizationKey.FACTORY_RESET))
}

@Composable
private fun ResetMessage(languageManager: LanguageManager) {
    // This is the body text of the reset confirmation dialog, taken from the localized
    // FACTORY_RESET_CONFIRM string.
    Text(languageManager.getString(LocalizationKey.FACTORY_RESET_CONFIRM))
}
