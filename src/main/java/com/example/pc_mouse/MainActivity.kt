package com.example.pc_mouse

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelLazy
import com.example.pc_mouse.model.DpiConfig
import com.example.pc_mouse.model.MouseConfig
import com.example.pc_mouse.network.NetworkService
import com.example.pc_mouse.storage.StorageService
import com.example.pc_mouse.utils.LanguageManager
import com.example.pc_mouse.utils.LocalizationKey
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import org.json.JSONException
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    val networkService: NetworkService by ViewModelLazy(
        NetworkService::class,
        ViewModelStoreProducer(this),
        DefaultViewModelFactoryProducer(this),
        ViewModelExtrasProducer(null, this)
    )

    // The Home screen's NFC read dialog
    val showNfcReadDialog = mutableStateOf(false)

    private val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { handleQrCode(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StorageService.init(this)
        StorageService.getLanguage()?.let { code ->
            LanguageManager.Language.entries.find { it.code == code }
                ?.let { LanguageManager.getInstance().setLanguage(it) }
        }
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                MainActivityContent(this)
            }
        }
        networkService.attemptAutoReconnect()
    }

    fun scanQrCode() {
        scanLauncher.launch(ScanOptions().setPrompt(LanguageManager.getInstance().getString(LocalizationKey.SCAN_QR_TITLE)))
    }

    /**
     * The PC side's QR code: a JSON object with ip, port and, optionally, the fields of MouseConfig.
     */
    internal fun handleQrCode(text: String) {
        try {
            val json = JSONObject(text)
            val ip = json.getString("ip")
            val port = json.getInt("port")
            val config = if (json.has("dpi")) parseMouseConfig(json) else null
            StorageService.saveConnectionInfo(ip, port)
            networkService.resetInitialConnectionState()
            networkService.connect(ip, port)
            config?.let { networkService.updateMouseConfig(it) }
        } catch (e: JSONException) {
            Toast.makeText(this, LanguageManager.getInstance().getString(LocalizationKey.ERROR), Toast.LENGTH_SHORT).show()
        }
    }

    private fun parseMouseConfig(json: JSONObject): MouseConfig {
        val dpi = json.getJSONObject("dpi")
        val levels = dpi.getJSONArray("levels")
        fun debounce(o: JSONObject): Map<String, Any> = mapOf("mode" to o.getString("mode"), "time" to o.getInt("time"))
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
