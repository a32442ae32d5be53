/*
 * Lets the user pick a polling rate on a slider that snaps to the service's list of rates, and a
 * lift-off distance from buttons built from the sensor's LOD list, then sends both to the selected
 * device in one call. The rate, the device and the sensor model come from NetworkService flows
 * collected with lifecycle awareness. The user's picks live in remembered local state that changes
 * only on drag or tap. Pressing Apply launches a coroutine that sends the values, waits 500 ms and
 * asks for device info, with the button disabled the whole time.
 */
package ui.screens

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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.pc_mouse.network.NetworkService
import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Picks stay in local state and reach NetworkService only through the Apply button. If no device
 * is selected, Apply does nothing and isApplying stays false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PollingRateScreen(
    networkService: NetworkService,
    onNavigateToHome: () -> Unit
) {
    val manager = remember { LanguageManager.getInstance() }
    val currentRate by networkService.currentPollingRate.collectAsStateWithLifecycle()
    // Unlike the collected flows around it, this copies the service's LOD value once, at first
    // composition. Later changes in the service do not reach it, so it changes only through
    // onLODValueSelected.
    val currentLOD = remember { mutableStateOf(networkService.currentLOD.value) }
    val selectedDevice by networkService.selectedDevice.collectAsStateWithLifecycle()
    // lodValues is recomputed from sensorModel on every recomposition. When the model changes, the
    // LOD buttons are rebuilt from the new list while selectedLod keeps its earlier value.
    val sensorModel by networkService.sensorModel.collectAsStateWithLifecycle()
    
    // Obtener valores LOD según el modelo del sensor
    val lodValues = networkService.getLODValues(sensorModel)
    // Both slider helpers below index into this list and divide by its size minus one, so the
    // position math needs at least two rates.
    val availableRates = networkService.getAvailablePollingRates()
    
    // This starts from the collected rate only at first composition. remember has no key, so a
    // later currentPollingRate emission neither moves the slider nor changes what Apply sends.
    val selectedRate = remember { mutableStateOf(currentRate) }
    // The LOD as picked, fraction kept (0.7 stays 0.7), so exactly one LOD button shows as
    // selected. Apply sends currentLOD, which holds the same value.
    val selectedLod = remember { mutableStateOf(currentLOD.value) }
    // One flag drives both the Apply button's enabled state and its content, so the spinner and
    // the disabled state always switch together.
    val isApplying = remember { mutableStateOf(false) }
    
    // The scope is tied to this composable, so an Apply coroutine still suspended in delay is
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    
    // Calcular posición inicial del slider basado en tasa actual
    fun getPositionForRate(rate: Int): Float {
        // The list index is spread evenly over 0..1. With four rates, the third one (index 2)
        // gives 2 / 3 ≈ 0.667. A rate not in the list gives index -1 and so a negative position.
        val index = availableRates.indexOf(rate)
        return index.toFloat() / (availableRates.size - 1).toFloat()
    }
    
    // Calcular tasa desde posición del slider
    fun getRateForPosition(position: Float): Int {
        // This rounds to the nearest stop. With four rates, position 0.4 gives 0.4 × 3 = 1.2,
        // which rounds to index 1, and position 0.5 gives 1.5, which roundToInt rounds up to index
        // 2.
        val index = (position * (availableRates.size - 1)).roundToInt()
        // coerceIn keeps the index inside the list even if the slider reports a value just outside
        // 0..1.
        return availableRates[index.coerceIn(0, availableRates.size - 1)]
    }
    
    // El LOD seleccionado y el valor actual conservan el decimal
    fun onLODValueSelected(value: Double) {
        // selectedLod feeds the header and the buttons. currentLOD keeps the same double, for
        // example 0.7, and is what Apply sends.
        selectedLod.value = value
        currentLOD.value = value
    }
    
    // The Box paints the whole area black behind the Scaffold. The Scaffold's container is
    // transparent, so the theme background does not show.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        Scaffold(
            topBar = { 
                TopAppBar(
                    title = { 
                        Text(
                            manager.getString(LocalizationKey.APP_TITLE),
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium
                        )
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black)
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            Column(
                modifier = Modifier.fillMaxSize().background(Color.Black).padding(paddingValues).padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Información actual de la tasa de polling
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.45f))
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = manager.getString(LocalizationKey.CURRENT_POLLING_RATE),
                            color = Color.White,
                            style = MaterialTheme.typography.titleSmall
                        )
                    }
                }
                
                Spacer(modifier = Modifier.height(24.dp))
                
                // Configuración de tasa de polling con slider discreto
                Text(
                    text = manager.getString(LocalizationKey.POLLING_RATE_SETTINGS),
                    color = Color.White,
                    style = MaterialTheme.typography.titleSmall
                )
                
                Spacer(modifier = Modifier.height(16.dp))
                
                // Slider discreto para tasas de polling
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.45f))
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // Información de la tasa seleccionada
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This shows the pending choice in selectedRate, not a rate read back
                            // from the device, so it changes as soon as the slider moves.
                            Text(
                                text = "${selectedRate.value}Hz",
                                color = Color(0xFF64B5F6),
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                        
                        Spacer(modifier = Modifier.height(16.dp))
                        
                        // The Slider has no steps, so it is continuous on its own. Each drag
                        // stores the nearest rate, and the thumb is redrawn at that rate's
                        // position, so it jumps between evenly spaced stops.
                        Slider(
                            value = getPositionForRate(selectedRate.value),
                            onValueChange = { position ->
                                selectedRate.value = getRateForPosition(position)
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                        
                        // Indicadores visuales de las tasas
                        Column {
                            // chunked(2) puts the rates two per row. With an odd count, the last
                            // row holds a single button, and its weight(1f) lets it fill that row.
                            availableRates.chunked(2).forEach { row ->
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // These buttons are created with enabled = false, so their
                                    // onClick never runs and they serve only as labels. The text
                                    // colour is set directly, so the selected rate's label is
                                    // white and the others are gray.
                                    row.forEach { rate ->
                                        Button(
                                            onClick = {
                                                selectedRate.value = rate
                                            },
                                            modifier = Modifier.weight(1f).padding(2.dp),
                                            enabled = false,
                                            shape = RoundedCornerShape(4.dp),
                                            colors = ButtonDefaults.buttonColors(
                                                containerColor = if (selectedRate.value == rate) Color(0xFF2196F3) else Color.DarkGray.copy(alpha = 0.45f)
                                            )
                                        ) {
                                            Text(
                                                text = "${rate}Hz",
                                                color = if (selectedRate.value == rate) Color.White else Color.Gray
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
                Spacer(modifier = Modifier.height(24.dp))
                
                // Configuración de Lift-Off Distance (LOD)
                Text(
                    text = "${manager.getString(LocalizationKey.LIFT_OFF_DISTANCE)} (${manager.getString(LocalizationKey.LOD)})",
                    color = Color.White,
                    style = MaterialTheme.typography.titleSmall
                )
                
                Spacer(modifier = Modifier.height(16.dp))
                
                // Selección de valores LOD
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.45f))
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // Información del LOD seleccionado
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The header shows the picked value as its button does, for example
                            // "0.7mm" or "1.0mm".
                            Text(
                                text = "${selectedLod.value}mm",
                                color = Color(0xFF64B5F6),
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                        
                        Spacer(modifier = Modifier.height(16.dp))
                        
                        // Botones de los valores LOD
                        lodValues.chunked(2).forEach { row ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // Selection is checked by equality on doubles. This matches after
                                // a tap because selectedLod then holds the very element taken from
                                // lodValues. With no weight, each button keeps its content width
                                // and SpaceBetween pushes a pair to the row's edges.
                                row.forEach { lodValue ->
                                    LODButton(
                                        value = lodValue,
                                        isSelected = selectedLod.value == lodValue,
                                        onClick = {
                                            onLODValueSelected(lodValue)
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
                
                // This weighted spacer takes all the height left in the full-size Column, which
                // pushes the Apply button to the bottom of the screen.
                Spacer(modifier = Modifier.weight(1f))
                
                // Botón de aplicar
                Button(
                    onClick = {
                        selectedDevice?.let { device ->
                            scope.launch {
                                // isApplying disables the button while the coroutine runs, so a
                                // second tap cannot start overlapping sends. It is cleared once the
                                // read-back is asked for.
                                isApplying.value = true
                                // One set_polling_rate_lod carries the rate and the LOD as picked;
                                // the device info is read back 500 ms later.
                                networkService.setPollingRateAndLOD(selectedRate.value, currentLOD.value, device.pid, device.rfid)
                                // delay suspends rather than blocks, so the UI keeps responding
                                // while the read-back request waits these 500 ms.
                                delay(500)
                                networkService.requestCurrentDeviceInfo()
                                isApplying.value = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !isApplying.value,
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2196F3))
                ) {
                    // Button content is laid out as a row, so while applying, the spinner, an 8 dp
                    // gap and the localized text sit on one line.
                    if (isApplying.value) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            manager.getString(LocalizationKey.APPLYING_POLLING_RATE),
                            color = Color.White
                        )
                    } else {
                        Text(
                            manager.getString(LocalizationKey.APPLY_POLLING_RATE),
                            color = Color.White
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one LOD option. The label uses Double's default text form, so 1.0 shows as "1.0mm" and
 * 0.75 as "0.75mm". isSelected changes only the colours; the caller decides which button is
 * selected and what a click does.
 */
@Composable
internal fun LODButton(
    value: Double,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = Modifier.padding(4.dp),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isSelected) Color(0xFF2196F3) else Color.DarkGray.copy(alpha = 0.45f)
        )
    ) {
        Text(
            text = "${value}mm",
            color = if (isSelected) Color.White else Color.Gray
        )
    }
}
