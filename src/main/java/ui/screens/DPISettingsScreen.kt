/*
 * Renders a mouse DPI editor in Jetpack Compose that reads the DPI level, X and Y DPI, level
 * table, sensor model, selected device and XY-sync flag from NetworkService flows, then edits
 * local copies of them. The sensor model fixes the slider range and step. Level cards, sliders and
 * plus/minus buttons all write into the local dpiX and dpiY states through the same snap-to-step
 * rule, and dpiY mirrors dpiX whenever sync is on. Editing only changes local state; the apply
 * button hands those states to DpiApplyAction. DPILevelButton draws one level card, and both the
 * screen and DPILevelsRow use it.
 */
package ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.pc_mouse.network.DPILevel
import com.example.pc_mouse.network.NetworkService
import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey

import kotlinx.coroutines.launch

/**
 * Screen body: flows are collected first, range and step are derived from the sensor, editable
 * state is seeded, and then the layout is built top to bottom, with the apply button pushed to the
 * bottom of the column.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DPISettingsScreen(
    networkService: NetworkService,
    onNavigateToHome: () -> Unit
) {
    // The singleton lookup is remembered, so every label in this screen uses one instance across
    // recompositions.
    val languageManager = remember { LanguageManager.getInstance() }
    // Each collectAsStateWithLifecycle call recomposes the screen on a new emission and stops
    // collecting while the host lifecycle is below STARTED.
    val currentDPILevel by networkService.currentDPILevel.collectAsStateWithLifecycle()
    val currentDPIX by networkService.currentDPIX.collectAsStateWithLifecycle()
    val currentDPIY by networkService.currentDPIY.collectAsStateWithLifecycle()
    // This is kept as the State holder, not only delegated, so the same object can be passed to
    // DpiApplyAction; the next line reads its value for display.
    val dpiLevelsState = networkService.dpiLevels.collectAsStateWithLifecycle()
    val dpiLevels by dpiLevelsState
    val sensorModel by networkService.sensorModel.collectAsStateWithLifecycle()

    // The lower bound is shared by every sensor; only the upper bound and the step depend on
    // sensorModel.
    val dpiMin = 100f
    // Example: SENSOR_3950 gives 100..30000 in 25 DPI steps. Any model not listed falls back to a
    // maximum of 16000 and a step of 50.
    val (dpiMax, dpiStep) = when (sensorModel) {
        NetworkService.SENSOR_3370 -> 19000f to 100f
        NetworkService.SENSOR_3395 -> 26000f to 50f
        NetworkService.SENSOR_3399 -> 20000f to 50f
        NetworkService.SENSOR_3950 -> 30000f to 25f
        else -> 16000f to 50f
    }
    // One stop a dpiStep over the sensor's range: (16000 - 100) / 50 = 318 intervals, so 317
    // intermediate stops in the default case.
    val sliderSteps = ((dpiMax - dpiMin) / dpiStep).toInt() - 1

    // Because remember has no keys, currentDPIX is read only at first composition. Later emissions
    // from the service do not overwrite the user's edits, and a value that arrives after first
    // composition is not picked up. The same holds for dpiY and currentLevel.
    val dpiX = remember { mutableStateOf(currentDPIX.toFloat()) }
    val dpiY = remember { mutableStateOf(currentDPIY.toFloat()) }
    val syncXY = remember { mutableStateOf(true) }
    val currentLevel = remember { mutableStateOf(currentDPILevel) }
    // Drives the apply button's enabled flag and its spinner. In this file it changes only through
    // DpiApplyAction, which receives this state.
    val isApplying = remember { mutableStateOf(false) }

    // This is also kept as a State holder for DpiApplyAction; the screen never reads its value
    // itself.
    val selectedDeviceState = networkService.selectedDevice.collectAsStateWithLifecycle()
    // The scope is bound to this composable and passed to DpiApplyAction, so any coroutine
    // launched in it is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // 从设备同步 syncXY
    val syncXYFromDevice by networkService.syncXY.collectAsStateWithLifecycle()
    // The local copy lets the switch respond at once. The effect below overwrites it whenever the
    // device flag emits a new value, which discards a local toggle.
    val syncXYState = remember { mutableStateOf(syncXYFromDevice) }
    // Keyed on the collected value, so it reruns only when the device flag changes, not on every
    // recomposition.
    LaunchedEffect(syncXYFromDevice) {
        syncXYState.value = syncXYFromDevice
    }

    // A black full-screen backdrop sits behind a Scaffold with a transparent container, so the
    // black shows around and under the content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(languageManager.getString(LocalizationKey.DPI_SETTINGS)) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black)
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
                // 当前 DPI 信息卡片
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color.DarkGray.copy(alpha = 0.45f)
                    )
                ) {
                    Column(
                        modifier = Modifier
                            .padding(16.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = languageManager.getString(LocalizationKey.CURRENT_DPI),
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // Shows dpiX only, even when sync is off and dpiY differs. It follows the
                        // local edit, not the device's currentDPIX, until the seeded value is
                        // changed.
                        Text(
                            text = "${dpiX.value.toInt()}",
                            color = Color(0xFF2196F3),
                            style = MaterialTheme.typography.headlineSmall
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = languageManager.getString(LocalizationKey.DPI_RESOLUTION),
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                // X/Y 轴同步开关
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = languageManager.getString(LocalizationKey.SYNC_XY_AXIS),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // Turning sync on copies X into Y so both axes start equal. Turning it off
                    // leaves both values unchanged and reveals the Y controls further down.
                    Switch(
                        checked = syncXYState.value,
                        onCheckedChange = {
                            syncXYState.value = it
                            if (it) {
                                dpiY.value = dpiX.value
                            }
                        }
                    )
                }

                // DPI 级别选择
                Text(
                    text = languageManager.getString(LocalizationKey.DPI_LEVEL),
                    color = Color.Gray
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // Only the first three levels get cards, and an empty list leaves the row
                    // blank. Selection compares level numbers, so an entry whose number matches
                    // currentLevel is highlighted even before any click.
                    dpiLevels.take(3).forEach { level ->
                        val displayDPIValue = if (currentLevel.value == level.level) {
                            // The selected card shows the live dpiX, so it follows slider and
                            // button edits. The other cards show their stored x value.
                            dpiX.value.toInt()
                        } else {
                            level.x
                        }
                        // A click replaces dpiX with the level's x value, and also dpiY when sync
                        // is on; this value is not snapped to the step grid.
                        DPILevelButton(
                            level = level.level,
                            dpiValue = displayDPIValue,
                            isSelected = currentLevel.value == level.level,
                            onClick = {
                                currentLevel.value = level.level
                                dpiX.value = level.x.toFloat()
                                if (syncXYState.value) dpiY.value = level.x.toFloat()
                            }
                        )
                    }
                }

                // X 轴 DPI 滑块
                Text(
                    text = if (syncXYState.value) {
                        "${languageManager.getString(LocalizationKey.X_AXIS)}/${languageManager.getString(LocalizationKey.Y_AXIS)} ${languageManager.getString(LocalizationKey.DPI_RESOLUTION)}"
                    } else {
                        "${languageManager.getString(LocalizationKey.X_AXIS)} ${languageManager.getString(LocalizationKey.DPI_RESOLUTION)}"
                    },
                    color = Color.Gray
                )
                // Snaps down by truncation to a multiple of dpiStep. With a step of 50, a raw 1234
                // gives 1234 / 50 = 24.68, which truncates to 24, so 1200. Every range bound is a
                // multiple of its step, so snapped values stay within dpiMin..dpiMax.
                Slider(
                    value = dpiX.value,
                    onValueChange = { value ->
                        val snap = (value / dpiStep).toInt() * dpiStep
                        dpiX.value = snap
                        if (syncXYState.value) dpiY.value = snap
                    },
                    valueRange = dpiMin..dpiMax,
                    steps = sliderSteps,
                    colors = SliderDefaults.colors(
                        thumbColor = Color.White,
                        activeTrackColor = Color(0xFF2196F3),
                        inactiveTrackColor = Color.DarkGray
                    )
                )

                // The fine-adjust row: minus, the current X value, then plus. Each press moves one
                // dpiStep.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Subtracts one step, clamps to dpiMin, then snaps. From 1230 with a step of
                    // 50, 1180 snaps to 1150, so an off-grid value such as one loaded from a level
                    // lands on the grid below.
                    IconButton(
                        onClick = {
                            val newValue = (dpiX.value - dpiStep).coerceAtLeast(dpiMin)
                            dpiX.value = (newValue / dpiStep).toInt() * dpiStep
                            if (syncXYState.value) dpiY.value = (newValue / dpiStep).toInt() * dpiStep
                        },
                        modifier = Modifier.size(40.dp).background(Color.DarkGray.copy(alpha = 0.45f), CircleShape)
                    ) {
                        Text("-", color = Color.White, fontSize = 24.sp)
                    }
                    Text(
                        text = "${dpiX.value.toInt()}",
                        color = Color.White,
                        fontSize = 18.sp
                    )
                    // Adds one step and clamps to dpiMax before snapping. With a maximum of 16000
                    // and a step of 50, 15990 becomes 16040, is clamped to 16000, and snaps to
                    // itself.
                    IconButton(
                        onClick = {
                            val newValue = (dpiX.value + dpiStep).coerceAtMost(dpiMax)
                            dpiX.value = (newValue / dpiStep).toInt() * dpiStep
                            if (syncXYState.value) dpiY.value = (newValue / dpiStep).toInt() * dpiStep
                        },
                        modifier = Modifier.size(40.dp).background(Color.DarkGray.copy(alpha = 0.45f), CircleShape)
                    ) {
                        Text("+", color = Color.White, fontSize = 24.sp)
                    }
                }

                // Y 轴 DPI 滑块（同步开启时不显示）
                if (!syncXYState.value) {
                    // This block is composed only while sync is off. Its controls write dpiY
                    // alone, using the same range, steps and snap rule as the X controls.
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "${languageManager.getString(LocalizationKey.Y_AXIS)} ${languageManager.getString(LocalizationKey.DPI_RESOLUTION)}",
                        color = Color.Gray
                    )
                    // A local dpiY that differs from X survives turning sync back on only until
                    // the switch copies X over it.
                    Slider(
                        value = dpiY.value,
                        onValueChange = { value ->
                            dpiY.value = (value / dpiStep).toInt() * dpiStep
                        },
                        valueRange = dpiMin..dpiMax,
                        steps = sliderSteps,
                        colors = SliderDefaults.colors(
                            thumbColor = Color.White,
                            activeTrackColor = Color(0xFF2196F3),
                            inactiveTrackColor = Color.DarkGray
                        )
                    )

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The same clamp-then-snap as the X minus button, applied only to dpiY.
                        IconButton(
                            onClick = {
                                val newValue = (dpiY.value - dpiStep).coerceAtLeast(dpiMin)
                                dpiY.value = (newValue / dpiStep).toInt() * dpiStep
                            },
                            modifier = Modifier.size(40.dp).background(Color.DarkGray.copy(alpha = 0.45f), CircleShape)
                        ) {
                            Text("-", color = Color.White, fontSize = 24.sp)
                        }
                        Text(
                            text = "${dpiY.value.toInt()}",
                            color = Color.White,
                            fontSize = 18.sp
                        )
                        // The same clamp-then-snap as the X plus button, applied only to dpiY.
                        IconButton(
                            onClick = {
                                val newValue = (dpiY.value + dpiStep).coerceAtMost(dpiMax)
                                dpiY.value = (newValue / dpiStep).toInt() * dpiStep
                            },
                            modifier = Modifier.size(40.dp).background(Color.DarkGray.copy(alpha = 0.45f), CircleShape)
                        ) {
                            Text("+", color = Color.White, fontSize = 24.sp)
                        }
                    }
                }

                // Fixed gap below the controls. The weighted spacer after it takes the remaining
                // height, so the apply button sits at the bottom of the column.
                Spacer(modifier = Modifier.height(24.dp))

                // 应用按钮
                Spacer(modifier = Modifier.weight(1f))
                // Does nothing while no device is selected. The button stays disabled while
                // isApplying is true, which blocks overlapping sends.
                Button(
                    onClick = DpiApplyAction(
                        selectedDeviceState, scope, isApplying, networkService,
                        currentLevel, dpiX, dpiLevelsState, dpiY
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = !isApplying.value,
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2196F3))
                ) {
                    // The spinner replaces the label for as long as isApplying stays true.
                    if (isApplying.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        // Shown whenever no apply is pending, including the initial state.
                        Text(languageManager.getString(LocalizationKey.APPLY_SETTINGS))
                    }
                }
            }
        }
    }
}

/**
 * A card fixed at 100 dp wide whose whole surface is the click target. isSelected switches both
 * the fill, from translucent gray to blue, and the text, from gray to white.
 */
@Composable
private fun DPILevelButton(
    level: Int,
    dpiValue: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Remembered per card, so each button instance keeps its own reference to the singleton.
    val languageManager = remember { LanguageManager.getInstance() }
    Card(
        modifier = Modifier
            .width(100.dp)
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
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The localized level label followed by the number; level 2 renders the DPI_LEVEL
            // string, a space, then 2.
            Text(
                text = "${languageManager.getString(LocalizationKey.DPI_LEVEL)} $level",
                color = if (isSelected) Color.White else Color.Gray,
                style = MaterialTheme.typography.bodyMedium
            )
            // Shows whatever value the caller passes. DPISettingsScreen substitutes the live dpiX
            // on its selected card, while DPILevelsRow always passes the stored x.
            Text(
                text = "$dpiValue",
                color = if (isSelected) Color.White else Color.Gray,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Unlike the screen's own row, this one lists every level rather than the first three. It takes
 * the selected level number from the caller and leaves every state change to onLevelSelected.
 */
@Composable
fun DPILevelsRow(
    dpiLevels: List<DPILevel>,
    currentLevel: Int,
    onLevelSelected: (DPILevel) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Selection matches on level number, so two entries with the same number would both render
        // as selected. Each click reports the whole DPILevel object, not just its number.
        dpiLevels.forEach { level ->
            DPILevelButton(
                level = level.level,
                dpiValue = level.x,
                isSelected = currentLevel == level.level,
                onClick = { onLevelSelected(level) }
            )
        }
    }
}
