/*
 * Shows and edits a connected mouse's click and wheel debounce settings, keeps them in step with
 * the values the network service reports, and sends the edited values back. Device values arrive
 * through the service's flows. Effects copy them into local Compose states, either loading a
 * lettered preset or, when the reported time differs from that preset, switching on manual (DIY)
 * editing. Those MutableState holders are passed to top-level functions that write presets into
 * them or read them when applying. Applying sends the values, copies the service's values back
 * into the local states, waits one second and asks the device for its current info again.
 */
package ui.screens

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.pc_mouse.model.MouseDevice
import com.example.pc_mouse.network.NetworkService
import com.example.pc_mouse.utils.LanguageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DebounceScreen(
    networkService: NetworkService,
    onNavigateToHome: () -> Unit
) {
    // Kept in remember, so the singleton is looked up once while the screen stays composed; every
    // label below comes from its getString with a fixed key.
    val languageManager = remember { LanguageManager.getInstance() }
    
    // 点击去抖相关状态
    val clickDebounceMode by networkService.clickDebounceMode.collectAsStateWithLifecycle()
    // Each of these four values is read with lifecycle awareness, so they stop updating while the
    // screen's lifecycle is below started, and a new value recomposes the screen and restarts the
    // effects keyed on it.
    val clickDebounceTime by networkService.clickDebounceTime.collectAsStateWithLifecycle()
    
    // 滚轮去抖相关状态
    val scrollDebounceMode by networkService.scrollDebounceMode.collectAsStateWithLifecycle()
    val scrollDebounceTime by networkService.scrollDebounceTime.collectAsStateWithLifecycle()
    
    // The State object is kept as well as the delegated value, so the apply function can read the
    // device selected at the moment Apply is pressed rather than one captured earlier.
    val selectedDeviceState = networkService.selectedDevice.collectAsStateWithLifecycle()
    val selectedDevice by selectedDeviceState
    
    // 点击去抖本地状态
    val clickLevelState = remember { mutableStateOf("") }
    // Starts empty, so no mode button is highlighted until the click-mode effect copies in the
    // reported mode. It is also cleared to empty by the DIY button, and then no letter is
    // selected.
    var clickLevel by clickLevelState
    val scrollLevelState = remember { mutableStateOf("") }
    // Same rule as clickLevel for the wheel: empty at first, set from the reported wheel mode or
    // an A–D button, and cleared by the DIY button.
    var scrollLevel by scrollLevelState
    // The DIY button turns it on and off; the click effect also clears it when the reported time
    // matches the preset of a known mode. While it is on, the A–F buttons are disabled.
    val clickDIYEnabledState = remember { mutableStateOf(false) }
    var clickDIYEnabled by clickDIYEnabledState
    // The DIY button turns scroll DIY on and off; the scroll effect also clears it when the
    // reported time matches the preset of a known mode. While it is on, the A–D buttons are disabled.
    val scrollDIYEnabledState = remember { mutableStateOf(false) }
    var scrollDIYEnabled by scrollDIYEnabledState
    val isApplyingState = remember { mutableStateOf(false) }
    // True from the start of an apply until the re-request after the one-second wait, or until an
    // exception is caught. While true, the Apply button is disabled and shows a spinner.
    var isApplying by isApplyingState
    
    // 点击去抖参数
    val beforePressState = remember { mutableStateOf(0) }
    // The one click time the user can edit, with the text field or the slider, but only in DIY
    // mode. The value 0 is shown only until a preset or a reported time is written here.
    var beforePress by beforePressState
    val afterPressState = remember { mutableStateOf(35) }
    // The starting values 35 for afterPress and 10 for afterRelease equal the presets of mode A at
    // indexes 0 and 3. All four click values are replaced once a known mode loads its presets.
    var afterPress by afterPressState
    val beforeReleaseState = remember { mutableStateOf(0) }
    var beforeRelease by beforeReleaseState
    val afterReleaseState = remember { mutableStateOf(10) }
    var afterRelease by afterReleaseState
    
    // 滚轮去抖参数
    val debounceTimeState = remember { mutableStateOf(0) }
    // The wheel time that is both shown and sent. In DIY mode it can be edited; otherwise it holds
    // the preset of the current wheel mode.
    var debounceTime by debounceTimeState
    val samplingRateState = remember { mutableStateOf(0) }
    // An index, not a rate: the sampling-rate label maps 0, 1 and 2 to fixed texts, and any other
    // value to the 8kHz text.
    var samplingRate by samplingRateState
    
    // Each list is read by index: 0 is afterPress, 1 is beforePress, 2 is beforeRelease, 3 is
    // afterRelease. For example "C" loads afterPress 40, beforePress 3, beforeRelease 15 and
    // afterRelease 20. The map is built again on every recomposition.
    val clickModeParams = mapOf(
        "A" to listOf(35, 2, 5, 10),
        "B" to listOf(35, 3, 10, 20),
        "C" to listOf(40, 3, 15, 20),
        "D" to listOf(40, 4, 20, 30),
        "E" to listOf(40, 4, 25, 30),
        "F" to listOf(45, 5, 25, 30)
    )

    // first is the wheel debounce time in ms and second is the sampling-rate index. For example
    // "B" loads 20 ms and index 1, which the label shows as 1kHz / 1ms, and "D" loads index 3,
    // shown as 8kHz / 125μs.
    val scrollModeParams = mapOf(
        "A" to Pair(8, 0),
        "B" to Pair(20, 1),
        "C" to Pair(15, 2),
        "D" to Pair(30, 3)
    )

    // The logic lives in the top-level functions below, which ClickLevelUpdate, ScrollLevelUpdate
    // and DebounceApplyAction run too.
    fun updateClickParams(mode: String) = ui.screens.updateClickParams(
        clickModeParams, clickLevelState, afterPressState, clickDIYEnabledState,
        beforePressState, beforeReleaseState, afterReleaseState, mode
    )

    // Binds this screen's wheel states, so the A–D buttons and the wheel-mode effect pass only the
    // mode letter.
    fun updateScrollParams(mode: String) = ui.screens.updateScrollParams(
        scrollModeParams, scrollLevelState, scrollDIYEnabledState, debounceTimeState, samplingRateState, mode
    )

    // Keyed on Unit, so it runs once each time the screen enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) {
        Log.d("DebounceScreen", "Requesting initial device info")
        networkService.requestCurrentDeviceInfo()
    }

    // 监听设备切换事件，重新请求设备信息
    LaunchedEffect(selectedDevice) {
        selectedDevice?.let {
            Log.d("DebounceScreen", "Selected device changed: ${it.name}")
            networkService.requestCurrentDeviceInfo()
        }
    }

    // 监听设备信息更新（当选中设备的信息更新时）
    LaunchedEffect(clickDebounceMode) {
        // When the device reports a click mode, the local level follows it and that mode's presets
        // are loaded. For example, a report of "E" with DIY off sets afterPress 40, beforePress 4,
        // beforeRelease 25 and afterRelease 30. With DIY already on, beforePress keeps its value.
        // An unknown mode sets the level but changes no times.
        Log.d("DebounceScreen", "Click mode updated: $clickDebounceMode")
        clickLevel = clickDebounceMode
        updateClickParams(clickDebounceMode)
    }
    
    // The device does not report DIY directly: manual mode is inferred when the reported click
    // time differs from the beforePress preset of the current mode. For example, with mode "A"
    // (preset 2) and a reported 7, DIY turns on and beforePress becomes 7. It runs again when the
    // mode changes too. If clickLevel is empty or not one of A–F, the DIY flag and beforePress
    // are left as they were.
    LaunchedEffect(clickDebounceMode, clickDebounceTime) {
        Log.d("DebounceScreen", "Click time updated: $clickDebounceTime")
        // 根据点击模式和时间判断是否为手动模式
        val modeParams = clickModeParams[clickLevel]
        if (modeParams != null) {
            // For example, with mode "B" (preset 3) and a reported 3, DIY turns off and
            // beforePress keeps whatever value it already had; the click-mode effect normally
            // loads it from the preset.
            clickDIYEnabled = clickDebounceTime != modeParams[1]
            if (clickDIYEnabled) {
                beforePress = clickDebounceTime
            }
        }
    }
    
    LaunchedEffect(scrollDebounceMode) {
        // Mirrors the click-mode effect for the wheel: the level follows the reported mode, the
        // sampling index is always loaded, and the debounce time is loaded only while scroll DIY
        // is off.
        Log.d("DebounceScreen", "Scroll mode updated: $scrollDebounceMode")
        scrollLevel = scrollDebounceMode
        updateScrollParams(scrollDebounceMode)
    }

    // Same inference for the wheel, using the preset debounce time of scrollLevel. For example,
    // with mode "B" (preset 20) and a reported 12, DIY turns on and debounceTime becomes 12. It
    // runs again when the mode changes too. The sampling rate always follows the mode, whether or
    // not DIY is on.
    LaunchedEffect(scrollDebounceMode, scrollDebounceTime) {
        Log.d("DebounceScreen", "Scroll time updated: $scrollDebounceTime")
        // 根据滚轮模式和时间判断是否为手动模式
        val modeParams = scrollModeParams[scrollLevel]
        if (modeParams != null) {
            scrollDIYEnabled = scrollDebounceTime != modeParams.first
            if (scrollDIYEnabled) {
                debounceTime = scrollDebounceTime
            }
            // The mode that applies is scrollLevel, which may differ from the reported mode after
            // a local button press or after DIY clears it to empty; when it is empty, nothing here
            // changes.
            samplingRate = modeParams.second
        }
    }

    // This scope is cancelled when the screen leaves composition, and the apply coroutine launched
    // in it is cancelled with it.
    val scope = rememberCoroutineScope()
    
    // 应用设置函数
    val applySettings = DebounceApplyAction(
        selectedDeviceState, scope, networkService, isApplyingState,
        clickLevelState, beforePressState, scrollLevelState, debounceTimeState
    )

    // The black Box sits behind a Scaffold with a transparent container, so the black background
    // shows through around the cards.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { 
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.VolumeOff, contentDescription = null)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(languageManager.getString("debounce_settings"))
                        }
                    },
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
                    .padding(16.dp)
            ) {
                // 点击去抖设置卡片
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.45f))
                ) {
                    // The click card shows beforePress, a fixed 2.5ms interval, then the read-only
                    // afterPress. In DIY mode it adds a text field and a slider for beforePress;
                    // below is the row of mode buttons.
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(languageManager.getString("click_debounce_settings"), style = MaterialTheme.typography.titleMedium)
                        
                        // 时间参数显示和编辑
                        Spacer(modifier = Modifier.height(12.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // 点击前防抖时间
                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    languageManager.getString("before_press"),
                                    color = Color.Gray,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // In DIY mode beforePress is editable; otherwise it is shown as
                                // text with its preset value.
                                if (clickDIYEnabled) {
                                    // 手动模式 - 显示可编辑的输入框
                                    BasicTextField(
                                        value = beforePress.toString(),
                                        onValueChange = { newValue ->
                                            newValue.toIntOrNull()?.let {
                                                // Only text that parses as an Int is kept. Clearing
                                                // the field or typing a letter is ignored, so the
                                                // field goes on showing the last number. A value
                                                // above 50 or below 0 is accepted here, while the
                                                // slider only produces 0–50.
                                                beforePress = it
                                            }
                                        },
                                        textStyle = MaterialTheme.typography.bodyLarge.copy(color = Color.White),
                                        modifier = Modifier
                                            .width(60.dp)
                                            .background(Color.DarkGray.copy(alpha = 0.45f), RoundedCornerShape(4.dp))
                                            .padding(4.dp)
                                    )
                                    Text("ms", color = Color.White, style = MaterialTheme.typography.bodySmall)
                                } else {
                                    // 模式选择 - 显示只读文本
                                    Text("${beforePress}ms", color = Color.White, style = MaterialTheme.typography.bodyLarge)
                                }
                            }
                            
                            // 箭头
                            Icon(
                                Icons.Default.ArrowForward,
                                contentDescription = null,
                                tint = Color.Gray,
                                modifier = Modifier.padding(horizontal = 8.dp)
                            )
                            
                            // 间隔时间
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier.padding(horizontal = 8.dp)
                            ) {
                                Text(languageManager.getString("interval"), color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                                // This value is fixed text and does not follow any state.
                                Text("2.5ms", color = Color.White, style = MaterialTheme.typography.bodyLarge)
                            }
                            
                            // 箭头
                            Icon(
                                Icons.Default.ArrowForward,
                                contentDescription = null,
                                tint = Color.Gray,
                                modifier = Modifier.padding(horizontal = 8.dp)
                            )
                            
                            // 点击后防抖时间 - 只读
                            TimeParameter(languageManager.getString("after_press_debounce"), afterPress)
                        }
                        
                        // 时间调整滑块（仅手动模式可用）
                        if (clickDIYEnabled) {
                            // 49 steps between 0 and 50 give 51 stops, one per whole millisecond.
                            // toInt() truncates, so a position just below a stop still maps to the
                            // lower number.
                            Slider(
                                value = beforePress.toFloat(),
                                onValueChange = { beforePress = it.toInt() },
                                valueRange = 0f..50f,
                                steps = 49
                            )
                        }
                        
                        // 模式A-F选择
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(languageManager.getString("mode_select"), style = MaterialTheme.typography.bodyMedium)
                        Spacer(modifier = Modifier.height(8.dp))
                        
                        // Picking a letter sets the level and loads its presets. The letters are
                        // disabled while DIY is on. The DIY button flips DIY and clears the level
                        // in both directions, so after turning DIY off no letter is selected until
                        // one is pressed or a mode report arrives.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly
                        ) {
                            // clickLevel == level is true for at most one letter, and for none
                            // when the level is empty or a mode outside A–F.
                            listOf("A", "B", "C", "D", "E", "F").forEach { level ->
                                DebounceButton(
                                    text = level,
                                    isSelected = clickLevel == level,
                                    enabled = !clickDIYEnabled,
                                    onClick = { 
                                        clickLevel = level
                                        updateClickParams(level)
                                    }
                                )
                            }
                            
                            // DIY模式
                            DebounceButton(
                                text = "DIY",
                                isSelected = clickDIYEnabled,
                                enabled = true,
                                onClick = { 
                                    clickDIYEnabled = !clickDIYEnabled
                                    clickLevel = ""
                                }
                            )
                        }
                    }
                }
                
                Spacer(modifier = Modifier.height(16.dp))
                
                // 滚轮去抖设置卡片
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.45f))
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // The wheel card has the same layout as the click card: debounce time,
                        // then the sampling rate drawn from the mode, then the same debounce time
                        // again as read-only text.
                        Text(languageManager.getString("wheel_debounce_settings"), style = MaterialTheme.typography.titleMedium)
                        
                        // 时间参数显示和编辑
                        Spacer(modifier = Modifier.height(12.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // 防抖时间
                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    languageManager.getString("debounce"),
                                    color = Color.Gray,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // Same editing rules as the click field: only whole numbers are
                                // taken, and an empty or non-numeric entry leaves debounceTime
                                // unchanged.
                                if (scrollDIYEnabled) {
                                    // 手动模式 - 显示可编辑的输入框
                                    BasicTextField(
                                        value = debounceTime.toString(),
                                        onValueChange = { newValue ->
                                            newValue.toIntOrNull()?.let {
                                                debounceTime = it
                                            }
                                        },
                                        textStyle = MaterialTheme.typography.bodyLarge.copy(color = Color.White),
                                        modifier = Modifier
                                            .width(60.dp)
                                            .background(Color.DarkGray.copy(alpha = 0.45f), RoundedCornerShape(4.dp))
                                            .padding(4.dp)
                                    )
                                    Text("ms", color = Color.White, style = MaterialTheme.typography.bodySmall)
                                } else {
                                    // 模式选择 - 显示只读文本
                                    Text("${debounceTime}ms", color = Color.White, style = MaterialTheme.typography.bodyLarge)
                                }
                            }
                            
                            // 箭头
                            Icon(
                                Icons.Default.ArrowForward,
                                contentDescription = null,
                                tint = Color.Gray,
                                modifier = Modifier.padding(horizontal = 8.dp)
                            )
                            
                            // 采样率
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier.padding(horizontal = 8.dp)
                            ) {
                                Text(languageManager.getString("sampling_rate"), color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                                // The two when blocks turn the index into a rate and its period,
                                // for example 2 gives "4kHz / 250μs". Any index other than 0, 1 or
                                // 2, including 3 from mode D, falls to the last branch.
                                Text("${when(samplingRate) { 0 -> "125Hz"; 1 -> "1kHz"; 2 -> "4kHz"; else -> "8kHz" }} / ${when(samplingRate) { 0 -> "8ms"; 1 -> "1ms"; 2 -> "250μs"; else -> "125μs" }}", color = Color.White, style = MaterialTheme.typography.bodyLarge)
                            }
                            
                            // 箭头
                            Icon(
                                Icons.Default.ArrowForward,
                                contentDescription = null,
                                tint = Color.Gray,
                                modifier = Modifier.padding(horizontal = 8.dp)
                            )
                            
                            // 虚拟防抖时间 - 只读
                            TimeParameter(languageManager.getString("virtual_debounce"), debounceTime)
                        }
                        
                        // 时间调整滑块（仅手动模式可用）
                        if (scrollDIYEnabled) {
                            // Same 0–50 ms range with one stop per millisecond as the click
                            // slider; it appears only in scroll DIY mode.
                            Slider(
                                value = debounceTime.toFloat(),
                                onValueChange = { debounceTime = it.toInt() },
                                valueRange = 0f..50f,
                                steps = 49
                            )
                        }
                        
                        // 模式A-D选择
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(languageManager.getString("mode_select"), style = MaterialTheme.typography.bodyMedium)
                        Spacer(modifier = Modifier.height(8.dp))
                        
                        // Same button rules as the click row, with four letters: a letter loads
                        // its preset and is disabled during DIY, and the DIY button toggles DIY
                        // and clears the wheel level.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly
                        ) {
                            listOf("A", "B", "C", "D").forEach { level ->
                                DebounceButton(
                                    text = level,
                                    isSelected = scrollLevel == level,
                                    enabled = !scrollDIYEnabled,
                                    onClick = { 
                                        scrollLevel = level
                                        updateScrollParams(level)
                                    }
                                )
                            }
                            
                            // DIY模式
                            DebounceButton(
                                text = "DIY",
                                isSelected = scrollDIYEnabled,
                                enabled = true,
                                onClick = { 
                                    scrollDIYEnabled = !scrollDIYEnabled
                                    scrollLevel = ""
                                }
                            )
                        }
                    }
                }
                
                // The weighted spacer takes the leftover height of the column, which pushes the
                // Apply button to the bottom of the screen.
                Spacer(modifier = Modifier.weight(1f))
                
                // 应用按钮
                Button(
                    onClick = { applySettings() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = !isApplying,
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2196F3))
                ) {
                    // The spinner replaces the label for as long as isApplying is true, and the
                    // disabled state blocks a second press in that time.
                    if (isApplying) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White
                        )
                    } else {
                        Text(languageManager.getString("apply"))
                    }
                }
            }
        }
    }
}

/**
 * A fixed-width 48dp mode button. Selection only changes colours: blue with white text when
 * selected, grey otherwise. When disabled the faint disabled container colour replaces the blue,
 * so during DIY the active letter stands out only by its white text.
 */
@Composable
private fun DebounceButton(
    text: String,
    isSelected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = Modifier.width(48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isSelected) Color(0xFF2196F3) else Color.DarkGray.copy(alpha = 0.45f),
            disabledContainerColor = Color.DarkGray.copy(alpha = 0.2f)
        )
    ) {
        Text(text, color = if (isSelected) Color.White else Color.Gray)
    }
}

/**
 * A right-aligned label over a value with "ms" appended, used for the read-only after-press and
 * virtual debounce times.
 */
@Composable
private fun TimeParameter(label: String, value: Int) {
    Column(horizontalAlignment = Alignment.End) {
        Text(label, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        Text("${value}ms", color = Color.White, style = MaterialTheme.typography.bodyLarge)
    }
}

// 按模式填入点击参数，手动模式下保留按下前时间
internal fun updateClickParams(
    clickModeParams: Map<String, List<Int>>,
    clickLevel: MutableState<String>,
    afterPress: MutableState<Int>,
    clickDIYEnabled: MutableState<Boolean>,
    beforePress: MutableState<Int>,
    beforeRelease: MutableState<Int>,
    afterRelease: MutableState<Int>,
    mode: String
) {
    // The level is always set, even when the mode is not in the map. In that case, for example an
    // empty string, every time is left as it was.
    clickLevel.value = mode
    val params = clickModeParams[mode]
    if (params != null) {
        afterPress.value = params[0]
        if (!clickDIYEnabled.value) { // 避免在DIY模式下覆盖
            // With mode "A" and DIY off, beforePress becomes 2; with DIY on, the value the user or
            // the device set stays, while the other three times still change to the mode's
            // presets.
            beforePress.value = params[1]
        }
        beforeRelease.value = params[2]
        afterRelease.value = params[3]
    }
}

// 按模式填入滚轮参数，手动模式下保留去抖时间
internal fun updateScrollParams(
    scrollModeParams: Map<String, Pair<Int, Int>>,
    scrollLevel: MutableState<String>,
    scrollDIYEnabled: MutableState<Boolean>,
    debounceTime: MutableState<Int>,
    samplingRate: MutableState<Int>,
    mode: String
) {
    // As with clicks, the level is set even for an unknown mode, and then neither value changes.
    scrollLevel.value = mode
    val params = scrollModeParams[mode]
    if (params != null) {
        // With mode "C" and DIY off, debounceTime becomes 15 and samplingRate 2; with DIY on, only
        // samplingRate changes.
        if (!scrollDIYEnabled.value) { // 避免在DIY模式下覆盖
            debounceTime.value = params.first
        }
        samplingRate.value = params.second
    }
}

/**
 * Takes State holders, not values, so each value is read when the coroutine runs and the refreshed
 * values can be written back into the screen's states.
 */
internal fun applySettings(
    selectedDevice: State<MouseDevice?>,
    scope: CoroutineScope,
    networkService: NetworkService,
    isApplying: MutableState<Boolean>,
    clickLevel: MutableState<String>,
    beforePress: MutableState<Int>,
    scrollLevel: MutableState<String>,
    debounceTime: MutableState<Int>
) {
    // With no device selected nothing is launched and isApplying stays false, so the press has no
    // visible effect.
    selectedDevice.value?.let { device ->
        scope.launch {
            // The flag is set inside the coroutine, so it becomes true only once the coroutine
            // starts, not at the instant of the press.
            isApplying.value = true
            // Only the device's pid and rfid, the two levels, beforePress and debounceTime are
            // sent. afterPress, the release times and the sampling index are not. After the DIY
            // button the levels can be empty strings, and these are sent as they are.
            try {
                // 同时应用点击和滚轮去抖设置
                networkService.setDebounce(
                    device.pid,
                    device.rfid,
                    clickLevel.value,
                    beforePress.value,
                    scrollLevel.value,
                    debounceTime.value
                )
                
                // The service's flows take the values just sent, so the copy below keeps them.
                applyDebounceLocally(networkService, clickLevel, beforePress, scrollLevel, debounceTime)

                // 应用后立即刷新状态
                networkService.viewModelScope.launch {
                    // These lines copy what the flows hold at this moment into the local state.
                    // The re-request below brings in the values the device reports after the
                    // change.
                    clickLevel.value = networkService.clickDebounceMode.value
                    beforePress.value = networkService.clickDebounceTime.value
                    scrollLevel.value = networkService.scrollDebounceMode.value
                    debounceTime.value = networkService.scrollDebounceTime.value
                }
                
                // 延迟后重新请求设备信息
                delay(1000)
                // The re-request runs one second after the send; the effects then react if the
                // reported values change. The wait runs in the screen's scope, so leaving the
                // screen within that second cancels the re-request.
                networkService.requestCurrentDeviceInfo()
                // This reset is reached only after the re-request returns, so the button stays
                // disabled for at least the one-second wait.
                isApplying.value = false
            } catch (e: Exception) {
                // Any Exception thrown by the send, the local copy, the wait or the re-request
                // ends up here. The copy already launched in the ViewModel's scope is separate and
                // is not undone.
                Log.e("DebounceScreen", "Error applying settings", e)
                // Clearing the flag here re-enables the Apply button after a failure, so the user
                // can try again.
                isApplying.value = false
            }
        }
    }
}
