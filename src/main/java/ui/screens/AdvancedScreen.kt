package ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.example.pc_mouse.network.CommunicationProtocol
import com.example.pc_mouse.network.NetworkService
import com.example.pc_mouse.utils.LanguageManager
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Settings screen for the selected device. It shows the values read from networkService and sends
 * them back as a fixed sequence of messages when Apply is pressed. If no device is selected, Apply
 * does nothing.
 */
@Composable
fun AdvancedScreen(networkService: NetworkService, onNavigateToHome: () -> Unit) {
    val languageManager = remember { LanguageManager.getInstance() }
    
    // 获取当前设备和设置
    val sleepTime by networkService.sleepTime.collectAsState()
    val lineCorrection by networkService.lineCorrection.collectAsState()
    val msEnabled by networkService.msEnabled.collectAsState()
    val selectedDevice by networkService.selectedDevice.collectAsState()
    val sensorAngle by networkService.sensorAngle.collectAsState()
    
    // 本地状态管理
    var currentSleepTime by remember { mutableStateOf(sleepTime.toFloat()) }
    var currentLineCorrection by remember { mutableStateOf(lineCorrection) }
    var currentMsEnabled by remember { mutableStateOf(msEnabled) }
    var currentSensorAngle by remember { mutableStateOf(sensorAngle) }
    var isApplying by remember { mutableStateOf(false) }
    var showResetDialog by remember { mutableStateOf(false) }
    var isResetting by remember { mutableStateOf(false) }
    
    // 进入AdvancedScreen时，请求当前设备信息
    LaunchedEffect(Unit) {
        // Runs once on entry. The selectedDevice effect below also runs on entry, so a non-null
        // device at that point triggers a second request.
        networkService.requestCurrentDeviceInfo()
    }
    
    // 当选中设备变化时，重新请求设备信息
    LaunchedEffect(selectedDevice) {
        // A null device has nothing to query, so no request is made until one is selected.
        if (selectedDevice != null) {
            networkService.requestCurrentDeviceInfo()
        }
    }
    
    // 当读取到的值变化时，更新UI显示
    LaunchedEffect(sleepTime, lineCorrection, msEnabled, sensorAngle) {
        // Re-copies the device values whenever any of the four readings changes. The remember
        // blocks above only capture the first value, so without this the screen would keep showing
        // stale settings. Any local value not yet applied is overwritten by a new reading.
        currentSleepTime = sleepTime.toFloat()
        currentLineCorrection = lineCorrection
        currentMsEnabled = msEnabled
        currentSensorAngle = sensorAngle
    }
    
    // 获取协程作用域
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    
    // 黑色背景
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // The Scaffold container is transparent so the black Box behind it shows through.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { TopBarTitle(languageManager) },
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
                    CardContent(
                        languageManager = languageManager,
                        currentSleepTime = currentSleepTime,
                        currentSensorAngle = currentSensorAngle,
                        currentLineCorrection = currentLineCorrection,
                        currentMsEnabled = currentMsEnabled
                    )
                }
                
                // 中间空白区域，将红色按钮推到底部
                Spacer(modifier = Modifier.weight(1f))
                
                // Reset按钮（红色）
                Button(
                    onClick = { showResetDialog = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = !isResetting,
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Red.copy(alpha = 0.8f)
                    )
                ) {
                    ResetButtonLabel(languageManager, isResetting)
                }
                
                // Reset确认对话框
                if (showResetDialog) {
                    // The dialog only opens and closes here. ResetConfirmButton gets the
                    // isResetting setter, which is what disables the red button while a reset is
                    // running.
                    AlertDialog(
                        onDismissRequest = { showResetDialog = false },
                        confirmButton = {
                            ResetConfirmButton(
                                scope = scope,
                                onDismiss = { showResetDialog = false },
                                isResetting = isResetting,
                                onIsResettingChange = { isResetting = it },
                                networkService = networkService,
                                languageManager = languageManager
                            )
                        },
                        dismissButton = {
                            ResetCancelButton(languageManager, onClick = { showResetDialog = false })
                        },
                        title = {
                            ResetTitle(languageManager)
                        },
                        text = {
                            ResetMessage(languageManager)
                        }
                    )
                }
                
                // Keeps a fixed 16 dp gap between Reset and Apply. The weighted spacer above
                // pushes both buttons to the bottom.
                Spacer(modifier = Modifier.height(16.dp))
                
                // APPLY按钮（蓝色）
                Button(
                    onClick = {
                        val deviceName = selectedDevice
                        if (deviceName == null) return@Button
                        
                        isApplying = true
                        
                        scope.launch {
                            // 发送Sleep Time的值
                            val dpiValue = currentSleepTime.roundToInt().toUByte()
                            // roundToInt().toUByte() keeps only the low 8 bits, so out-of-range
                            // values wrap rather than clamp: 300 is sent as 44 and -1 as 255.
                            networkService.sendDpiSelect(deviceName, dpiValue)
                            // Each setting is its own message, spaced 100 ms apart in this fixed
                            // order: DPI, sensor angle, line correction, motion sync.
                            kotlinx.coroutines.delay(100)
                            
                            // 发送Sensor Angle的值
                            val angle = currentSensorAngle.toByte()
                            // Narrowed to a signed byte, so only -128..127 reaches the device
                            // unchanged.
                            networkService.sendSensorAngle(deviceName, angle)
                            kotlinx.coroutines.delay(100)
                            
                            // 发送Lift-off Distance的值
                            val liftOffValue = (if (currentLineCorrection) 1 else 0).toUByte()
                            // The boolean goes on the wire as 1 (on) or 0 (off).
                            networkService.sendUdpMessage(deviceName, CommunicationProtocol.UDP_LINE_CORRECTION_SELECT, liftOffValue)
                            kotlinx.coroutines.delay(100)
                            
                            // 发送Motion Sync状态（0=禁用，1=启用）
                            val msValue = if (currentMsEnabled) 1.toByte() else 0.toByte()
                            // Unlike the three sends above, this one goes through sendMessage with
                            // an explicit "udp" transport and a "throbber" GUI item.
                            networkService.sendMessage(
                                "udp",
                                CommunicationProtocol.UDP_MS_SELECT,
                                deviceName,
                                data = listOf(msValue.toUByte()),
                                guiItem = "throbber"
                            )
                            
                            // 等待3秒
                            kotlinx.coroutines.delay(3000)
                            
                            // isApplying stays true for the whole sequence, about 3.3 s including
                            // the 3 s wait. This keeps Apply disabled, so a second press cannot
                            // interleave a new sequence with one still in progress.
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
                    ApplyButtonLabel(languageManager, isApplying)
                }
            }
        }
    }
}

/**
 * Fixed-width chip that shows value with an "mm" suffix. Selection only changes the colours, blue
 * with white text versus grey; the click is handled by the caller.
 */
@Composable
private fun LiftOffDistanceButton(
    value: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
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
