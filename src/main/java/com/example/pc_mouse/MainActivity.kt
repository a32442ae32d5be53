/*
 * Hosts the Compose UI and handles the app's inputs from outside it: the QR scanner, NFC tags and
 * the saved language. onCreate restores the language, sets the content and starts auto-reconnect.
 * Foreground NFC dispatch is switched on in onResume and off in onPause. Each tag intent goes
 * through handleNfcIntent, which writes the mouse settings to the tag while showNfcWriteDialog is
 * true and reads settings from it otherwise. A scanned QR code is parsed as JSON, saved through
 * StorageService and handed to networkService to connect.
 */
package com.example.pc_mouse

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.example.pc_mouse.model.DpiConfig
import com.example.pc_mouse.model.MouseConfig
import com.example.pc_mouse.network.NetworkService
import com.example.pc_mouse.network.handleNfcData
import com.example.pc_mouse.storage.StorageService
import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    /**
     * ViewModelLazy requires a ViewModel, so NetworkService is one. It is created on first read
     * from the store, factory and extras producers given here, not when the activity is built.
     */
    val networkService: NetworkService by ViewModelLazy(
        NetworkService::class,
        ViewModelStoreProducer(this),
        DefaultViewModelFactoryProducer(this),
        ViewModelExtrasProducer(null, this)
    )

    // The Home screen's NFC dialogs; a tag that comes while the write dialog is open is written,
    // any other is read.
    val showNfcReadDialog = mutableStateOf(false)
    /**
     * These are Compose state, so HomeScreen recomposes whenever a button or this activity changes
     * them.
     */
    val showNfcWriteDialog = mutableStateOf(false)
    /**
     * Stays null on devices without NFC, and then every NFC call below is skipped through ?.
     */
    private var nfcAdapter: NfcAdapter? = null

    /**
     * Registered while the activity is constructed, which registerForActivityResult requires. A
     * cancelled scan has null contents and does nothing.
     */
    private val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { handleQrCode(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because getLanguage here and any later StorageService read return null
        // until prefs is set.
        StorageService.init(this)
        // Applied before setContent so the first frame is in the saved language. A stored code
        // that matches no Language entry leaves the current language unchanged.
        StorageService.getLanguage()?.let { code ->
            LanguageManager.Language.entries.find { it.code == code }
                ?.let { LanguageManager.getInstance().setLanguage(it) }
        }
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                MainActivityContent(this)
            }
        }
        // Called after setContent, so a reconnect that succeeds at once is shown on the screens.
        networkService.attemptAutoReconnect()
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // A tag that started the app (the manifest's TECH_DISCOVERED filter)
        handleNfcIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // SINGLE_TOP delivers the tag to onNewIntent of this running instance instead of starting
        // a new one. FLAG_MUTABLE lets the NFC system add the tag extras to the intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE
        )
        // With null filters and tech lists, every tag goes to this activity while it is resumed.
        nfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch may only be active while the activity is resumed, so it is turned
        // off here as onResume turned it on.
        nfcAdapter?.disableForegroundDispatch(this)
    }

    // A tag held near while the app is open (foreground dispatch)
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNfcIntent(intent)
    }

    private fun handleNfcIntent(intent: Intent) {
        // Intents without a tag, such as an ordinary launch that reaches here from onCreate, stop
        // at this return.
        val tag = IntentCompat.getParcelableExtra(intent, NfcAdapter.EXTRA_TAG, Tag::class.java) ?: return
        // The dialog flag is read once, when the tag arrives. Closing the write dialog later does
        // not turn a write that has started into a read.
        lifecycleScope.launch { if (showNfcWriteDialog.value) writeTag(tag) else readTag(tag) }
    }

    private suspend fun writeTag(tag: Tag) {
        // Set before the write, so the write dialog's LaunchedEffect sees the detected flag go
        // true and later close the dialog when resetNfcState clears it.
        networkService.notifyNfcTagDetected()
        try {
            // The whole settings string goes into one text record tagged "en". Any exception from
            // composing, connecting or writing ends in the catch below.
            val message = NdefMessage(NdefRecord.createTextRecord("en", networkService.composeNfcData()))
            withContext(Dispatchers.IO) {
                Ndef.get(tag).use { ndef ->
                    ndef.connect()
                    ndef.writeNdefMessage(message)
                }
            }
            networkService.notifyNfcWriteSuccess()
        } catch (e: Exception) {
            // Clears the detected state, so HomeScreen's LaunchedEffect closes the write dialog.
            networkService.resetNfcState()
            showNfcReadFailedToast(this, e)
        }
    }

    /**
     * The 17-value list that composeNfcData writes goes to parseNfcData, the KEY:value,... form to
     * handleNfcData(String), and a URL's query (dpi, polling) to handleNfcData(Map).
     */
    private suspend fun readTag(tag: Tag) {
        try {
            // Tag I/O blocks, so it runs on the IO dispatcher. A tag without NDEF support, or one
            // with no message, fails here or on the next line and ends in the catch.
            val message = withContext(Dispatchers.IO) {
                Ndef.get(tag).use { ndef ->
                    ndef.connect()
                    ndef.ndefMessage
                }
            }
            val record = message.records.first()
            // The tag is read before this check. Without a selected mouse, only a toast is shown
            // and nothing is applied.
            if (networkService.selectedDevice.value == null) return showNoDeviceToast(this)
            val uri = record.toUri()
            if (uri != null) {
                // Each query name maps to its first value, and a name with no value maps to "".
                // For example, the query dpi=800&polling=1000 gives {dpi=800, polling=1000}.
                networkService.handleNfcData(uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() })
                showNfcUrlAppliedToast(this)
            } else {
                val text = ndefText(record)
                // The form is chosen by the colon: any text with a colon goes to
                // handleNfcData(String), and text without one, such as a plain comma-separated
                // list, goes to parseNfcData.
                if (text.contains(':')) networkService.handleNfcData(text) else networkService.parseNfcData(text)
                showNfcReadSuccessToast(this)
            }
        } catch (e: Exception) {
            showNfcReadFailedToast(this, e)
        }
    }

    // An NDEF text record's payload: a status byte (bit 7 set for UTF-16, bits 0-5 the language
    // code's length), the language code, then the text.
    private fun ndefText(record: NdefRecord): String {
        val payload = record.payload
        // Example: a status byte of 0x02 with "en" gives languageLength 2 and UTF-8. In a 10-byte
        // payload, the text is then bytes 3 to 9. A length that goes past the payload throws, and
        // readTag's catch handles it.
        val languageLength = payload[0].toInt() and 0x3F
        val charset = if (payload[0].toInt() and 0x80 != 0) Charsets.UTF_16 else Charsets.UTF_8
        return String(payload, 1 + languageLength, payload.size - 1 - languageLength, charset)
    }

    fun scanQrCode() {
        // The prompt uses the current language when the scan starts.
        scanLauncher.launch(ScanOptions().setPrompt(LanguageManager.getInstance().getString(LocalizationKey.SCAN_QR_TITLE)))
    }

    /**
     * The PC side's QR code: a JSON object with ip, port and, optionally, the fields of MouseConfig.
     */
    internal fun handleQrCode(text: String) {
        // Every JSON error, including text that is not a JSON object or a missing ip or port,
        // leads to the ERROR toast only.
        try {
            val json = JSONObject(text)
            val ip = json.getString("ip")
            val port = json.getInt("port")
            // The config is parsed before anything is saved or connected, so an incomplete config
            // leaves the stored address and the connection untouched.
            val config = if (json.has("dpi")) parseMouseConfig(json) else null
            // Stored first, so a later start can reconnect to this address even if this connection
            // fails.
            StorageService.saveConnectionInfo(ip, port)
            networkService.resetInitialConnectionState()
            // The config is sent only after connect is called, and only when the QR code carries a
            // dpi object.
            networkService.connect(ip, port)
            config?.let { networkService.updateMouseConfig(it) }
        } catch (e: JSONException) {
            Toast.makeText(this, LanguageManager.getInstance().getString(LocalizationKey.ERROR), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every field listed here is required once dpi is present. Any missing field or wrong type
     * throws a JSONException, which handleQrCode catches.
     */
    private fun parseMouseConfig(json: JSONObject): MouseConfig {
        val dpi = json.getJSONObject("dpi")
        val levels = dpi.getJSONArray("levels")
        // A debounce object becomes a two-entry map. For example, {"mode":"x","time":8} becomes
        // {mode=x, time=8}.
        fun debounce(o: JSONObject): Map<String, Any> = mapOf("mode" to o.getString("mode"), "time" to o.getInt("time"))
        // Each DPI level object becomes a map of all its keys to ints. For example,
        // {"x":800,"y":800} gives {x=800, y=800}, and a non-integer value throws.
        return MouseConfig(
            dpi = DpiConfig(
                x = dpi.getInt("x"),
                y = dpi.getInt("y"),
                currentLevel = dpi.getInt("currentLevel"),
                levels = List(levels.length()) { i ->
                    levels.getJSONObject(i).let { level -> level.keys().asSequence().associateWith { level.getInt(it) } }
                }
            ),
            pollingRate = json.getInt("pollingRate"),
            lod = json.getInt("lod"),
            clickDebounce = debounce(json.getJSONObject("clickDebounce")),
            scrollDebounce = debounce(json.getJSONObject("scrollDebounce")),
            lineCorrection = json.getBoolean("lineCorrection"),
            sleepTime = json.getInt("sleepTime"),
            msEnabled = json.getBoolean("msEnabled"),
            sensorAngle = json.getInt("sensorAngle")
        )
    }

    fun closeNfcReadDialog() {
        showNfcReadDialog.value = false
    }
}
