/*
 * Draws the Home screen from NetworkService's flows and sends the user's actions back to it.
 * Connection, device list, battery and NFC progress are all collected from the service, and taps
 * call its methods. QR scanning and the two NFC dialogs go through MainActivity, which owns the
 * dialog flags that its tag handling reads. Text comes from LanguageManager through a lookup that
 * is rebuilt per language, and the chosen language is also saved for the next start.
 */
package ui.screens

import android.widget.Toast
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.pc_mouse.MainActivity
import com.example.pc_mouse.R
import com.example.pc_mouse.network.NetworkService
import com.example.pc_mouse.storage.StorageService
import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey

/**
 * Connection to the PC (QR code, reconnect), the PC's mice, the selected mouse, NFC and language.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(networkService: NetworkService) {
    // One manager for the whole screen; its currentLanguage flow drives recomposition.
    val languageManager = remember { LanguageManager.getInstance() }
    val language by languageManager.currentLanguage.collectAsStateWithLifecycle()
    // Null when the screen is not hosted by MainActivity. The QR and NFC buttons then do nothing,
    // and neither NFC dialog appears.
    val activity = LocalContext.current as? MainActivity
    // Each of these flows is collected only while the lifecycle is at least STARTED, and each new
    // value recomposes the parts that read it.
    val isConnected by networkService.isConnected.collectAsStateWithLifecycle()
    val mice by networkService.connectedMice.collectAsStateWithLifecycle()
    val selectedDevice by networkService.selectedDevice.collectAsStateWithLifecycle()
    val batteryLevel by networkService.batteryLevel.collectAsStateWithLifecycle()
    val isCharging by networkService.isCharging.collectAsStateWithLifecycle()
    val nfcTagDetected by networkService.nfcTagDetected.collectAsStateWithLifecycle()
    val nfcWriteSuccess by networkService.nfcWriteSuccess.collectAsStateWithLifecycle()
    // Local to this screen, unlike the NFC dialog flags, which live on MainActivity.
    var showDisconnectDialog by remember { mutableStateOf(false) }
    var showLanguageMenu by remember { mutableStateOf(false) }
    // A new lookup for each language, so every part that shows text is composed again
    val text = remember(language) { { key: LocalizationKey -> languageManager.getString(key) } }

    // The Scaffold is transparent, so this box's black fill is the background.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(text(LocalizationKey.NAVIGATION_TITLE)) },
                    actions = {
                        TextButton(onClick = { showLanguageMenu = true }) {
                            // Shows the current choice's displayName, so it updates as soon as the
                            // language flow changes.
                            Text("${text(LocalizationKey.LANGUAGE)}: ${language.displayName}", color = Color(0xFF2196F3))
                        }
                        DropdownMenu(expanded = showLanguageMenu, onDismissRequest = { showLanguageMenu = false }) {
                            // A choice takes effect at once and is saved, and
                            // MainActivity.onCreate reads the saved code back on the next start.
                            LanguageManager.Language.entries.forEach { choice ->
                                DropdownMenuItem(
                                    text = { Text(choice.displayName) },
                                    onClick = {
                                        languageManager.setLanguage(choice)
                                        StorageService.saveLanguage(choice.code)
                                        showLanguageMenu = false
                                    }
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black)
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Connection
                HomeCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The text and its color both follow isConnected, and the weight pushes
                        // the reconnect button to the right edge.
                        Text(
                            if (isConnected) text(LocalizationKey.CONNECTED) else text(LocalizationKey.PHONE_PC_SAME_NETWORK),
                            color = if (isConnected) Color(0xFF2196F3) else Color.Gray,
                            modifier = Modifier.weight(1f)
                        )
                        // quickReconnect reports whether a reconnect could start. False is the
                        // case where scanning a QR code is suggested.
                        IconButton(modifier = Modifier.size(96.dp, 32.dp), onClick = {
                            networkService.quickReconnect { started ->
                                if (!started) {
                                    Toast.makeText(activity, text(LocalizationKey.SCAN_QR_TO_RECONNECT), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }) {
                            Icon(painterResource(R.drawable.ic_refresh), contentDescription = null, tint = Color.Unspecified)
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // Scanning goes through the activity's launcher, and the result arrives in
                    // handleQrCode.
                    BlueButton(text(LocalizationKey.SCAN_QR_CODE)) { activity?.scanQrCode() }
                }

                // Device list
                HomeCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text(LocalizationKey.DEVICE_LIST), color = Color.White, modifier = Modifier.weight(1f))
                        // Disabled while disconnected, so no list request is sent without a
                        // connection.
                        IconButton(onClick = { networkService.requestDeviceList() }, enabled = isConnected) {
                            Icon(Icons.Default.Refresh, contentDescription = text(LocalizationKey.DEVICE_LIST), tint = Color.White)
                        }
                    }
                    // The selected row is found by comparing ids, not by object identity. Tapping
                    // a row selects that mouse in the service.
                    mice.forEach { mouse ->
                        val isSelected = mouse.id == selectedDevice?.id
                        Text(
                            mouse.name,
                            color = if (isSelected) Color.White else Color.Gray,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .background(
                                    if (isSelected) Color(0xFF2196F3) else Color.DarkGray.copy(alpha = 0.45f),
                                    RoundedCornerShape(8.dp)
                                )
                                .clickable { networkService.selectDevice(mouse) }
                                .padding(12.dp)
                        )
                    }
                }

                // Selected mouse
                selectedDevice?.let { device ->
                    HomeCard {
                        // This card appears only while a device is selected, and its fields come
                        // from that device.
                        Text(device.name, color = Color.White, style = MaterialTheme.typography.titleMedium)
                        Text("${text(LocalizationKey.MOUSE)}: ${device.firmwareVersion}", color = Color.Gray)
                        Text("${text(LocalizationKey.RECEIVER)}: ${device.receiverVersion}", color = Color.Gray)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The icon follows isCharging, and the untinted tint keeps the
                            // drawable's own colors.
                            Icon(
                                painterResource(if (isCharging) R.drawable.ic_battery_charging else R.drawable.ic_battery),
                                contentDescription = null,
                                tint = Color.Unspecified,
                                modifier = Modifier.size(24.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // For example, level 80 while charging gives "<BATTERY_LEVEL>: 80%
                            // (<CHARGING>)". When not charging, the parenthesis is left out.
                            Text(
                                "${text(LocalizationKey.BATTERY_LEVEL)}: $batteryLevel%" +
                                    if (isCharging) " (${text(LocalizationKey.CHARGING)})" else "",
                                color = Color.White
                            )
                        }
                    }
                }

                // NFC: read a settings tag into the mouse, write the mouse's settings to a tag
                BlueButton(text(LocalizationKey.READ_NFC)) { activity?.showNfcReadDialog?.value = true }
                // While this flag is true, MainActivity writes the next tag it receives instead of
                // reading it.
                BlueButton(text(LocalizationKey.WRITE_PARAMS_TO_NFC)) { activity?.showNfcWriteDialog?.value = true }

                // Disconnect
                if (isConnected) {
                    // Shown only while connected. It opens a confirmation instead of disconnecting
                    // at once.
                    Button(
                        onClick = { showDisconnectDialog = true },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Red.copy(alpha = 0.8f))
                    ) {
                        Icon(painterResource(R.drawable.ic_power), contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text(LocalizationKey.DISCONNECT), color = Color.White)
                    }
                }
            }
        }
    }

    // Confirm closes the dialog before calling disconnect. Dismissing or cancelling only closes
    // it.
    if (showDisconnectDialog) {
        AlertDialog(
            onDismissRequest = { showDisconnectDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showDisconnectDialog = false
                    networkService.disconnect()
                }) { Text(text(LocalizationKey.CONFIRM)) }
            },
            dismissButton = {
                TextButton(onClick = { showDisconnectDialog = false }) { Text(text(LocalizationKey.CANCEL)) }
            },
            text = { Text(text(LocalizationKey.DISCONNECT_CONFIRMATION)) }
        )
    }

    // The dialogs that ask for a tag; closeNfcReadDialog closes the read one after its toasts.
    if (activity?.showNfcReadDialog?.value == true) {
        // Dismissing and Cancel both only clear the read flag. A tag that comes after that is
        // still read, because only the write flag changes the choice.
        AlertDialog(
            onDismissRequest = { activity.closeNfcReadDialog() },
            confirmButton = { TextButton(onClick = { activity.closeNfcReadDialog() }) { Text(text(LocalizationKey.CANCEL)) } },
            title = { Text(text(LocalizationKey.READ_NFC)) },
            text = { Text(text(LocalizationKey.NFC_PLACE_TAG)) }
        )
    }
    // The write dialog shows NFC_WRITE_SUCCESS until resetNfcState clears the detected tag, then closes.
    LaunchedEffect(nfcTagDetected) {
        // The effect also runs when Home enters composition, so a write dialog left open with no
        // detected tag is closed then. After that, it runs again only when the detected flag
        // changes.
        if (!nfcTagDetected) activity?.showNfcWriteDialog?.value = false
    }
    if (activity?.showNfcWriteDialog?.value == true) {
        // Clears both the flag and the service's NFC state, so the next tag is read and the next
        // write dialog starts from its place-tag text.
        val closeWriteDialog = {
            activity.showNfcWriteDialog.value = false
            networkService.resetNfcState()
        }
        // The text switches to the success message as soon as the service reports that the write
        // succeeded.
        AlertDialog(
            onDismissRequest = closeWriteDialog,
            confirmButton = { TextButton(onClick = closeWriteDialog) { Text(text(LocalizationKey.CANCEL)) } },
            title = { Text(text(LocalizationKey.WRITE_PARAMS_TO_NFC)) },
            text = { Text(text(if (nfcWriteSuccess) LocalizationKey.NFC_WRITE_SUCCESS else LocalizationKey.NFC_PLACE_TAG)) }
        )
    }
}

@Composable
private fun HomeCard(content: @Composable () -> Unit) {
    // Shared frame for the Home cards: full width, rounded, with the content stacked in a padded
    // column.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.DarkGray.copy(alpha = 0.45f))
    ) {
        Column(modifier = Modifier.padding(16.dp)) { content() }
    }
}

@Composable
private fun BlueButton(label: String, onClick: () -> Unit) {
    // Shared full-width, 48 dp, pill-shaped action button used by Home's QR and NFC actions.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(48.dp),
        shape = RoundedCornerShape(24.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2196F3))
    ) {
        Text(label, color = Color.White)
    }
}
