/*
 * Keeps one newline-delimited JSON TCP connection to a PC-side service for a mouse, mirrors the
 * mice it reports and the selected mouse's settings into StateFlows for the UI, and sends setting
 * commands back. connect opens the socket, queues a client_connect and starts three coroutines.
 * readJob parses each line and hands it to handleMessage, writeJob drains messageQueue, and the
 * heartbeat loop feeds that queue every 9 s. Most commands go through sendMessage instead, which
 * writes straight to the socket and only while isConnected is true. Read or write errors and the
 * 15 s heartbeat watchdog all end in handleConnectionFailure, which stops the jobs and retries
 * connect a bounded number of times. The NFC helpers pack the setting flows into a 17-field comma
 * string and replay a parsed one as four timed commands, while updateMouseConfig loads settings
 * from a QR config.
 */
package com.example.pc_mouse.network

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.pc_mouse.model.MouseConfig
import com.example.pc_mouse.model.MouseDevice
import com.example.pc_mouse.storage.StorageService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A ViewModel, but its socket work runs in two scopes of its own rather than viewModelScope, and
 * onCleared cancels both. Only the local-update and NFC helpers use viewModelScope.
 */
class NetworkService : ViewModel() {
    /**
     * With a SupervisorJob, an uncaught failure in one child does not cancel the others, such as
     * the init event loop or the watchdog. Nearly all socket, heartbeat and reconnect coroutines
     * run here. Once onCleared cancels the scope, any later launch starts already cancelled and
     * its body does not run.
     */
    private val networkScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Only updateConnectionState posts here, so the _isConnected changes made through it reach the
     * flow in call order on the main thread.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Gate for sendMessage and for the watchdog. It is written by updateConnectionState, by the
     * event loop and directly on Main by handleConnectionFailure.
     */
    internal val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected
    private val _batteryLevel = MutableStateFlow(0)
    val batteryLevel: StateFlow<Int> = _batteryLevel
    private val _isCharging = MutableStateFlow(false)
    val isCharging: StateFlow<Boolean> = _isCharging
    /**
     * Replaced wholesale by dev_list_resp, updateDeviceList and the event loop. device_status
     * edits entries by rfid, and disconnect and factoryReset empty it.
     */
    internal val _connectedMice = MutableStateFlow<List<MouseDevice>>(emptyList())
    val connectedMice: StateFlow<List<MouseDevice>> = _connectedMice
    private val _selectedDevice = MutableStateFlow<MouseDevice?>(null)
    val selectedDevice: StateFlow<MouseDevice?> = _selectedDevice.asStateFlow()
    /**
     * Overwritten by every dev_info_resp with the device's connection_mode string.
     */
    var connectionMode: String = "wireless" // 默认为无线模式
    var sensorType: Int = 3950

    /**
     * Counts reconnect tries since the last successful connect. connect resets it to 0 on success,
     * and so does resetInitialConnectionState. handleConnectionFailure also resets it when more
     * than RECONNECT_RESET_DELAY has passed since lastReconnectTime.
     */
    private var reconnectAttempts = 0
    /**
     * Stamped just before each reconnect's connect call. handleConnectionFailure measures both the
     * spacing between tries and the 30 s counter reset from it.
     */
    private var lastReconnectTime = 0L
    /**
     * Wall-clock time of the last successful heartbeat_response or connection. Zero, as set by
     * disconnect, switches the watchdog off until the next connect stamps it.
     */
    private var lastHeartbeatTime = 0L
    /**
     * With LONG_OR_DOUBLE, numbers inside untyped map fields come back as Long when integral and
     * Double otherwise, instead of Gson's default Double. So a numeric pid of 1234 prints as
     * "1234" in parseDeviceList, not "1234.0".
     */
    private val gson: Gson = GsonBuilder()
        .setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
    /**
     * True from the moment handleConnectionFailure accepts a failure until its coroutine ends.
     * While it is set, connect, handleConnectionFailure and the watchdog all back off, so errors
     * from readJob, writeJob and sendMessage start only one recovery.
     */
    private var isReconnecting = false
    /**
     * Outgoing messages for writeJob only: client_connect and heartbeats. The channel is never
     * closed and outlives each connection, so anything still queued when a connection drops is
     * written on the next one. send suspends once the default buffer is full.
     */
    private val messageQueue = Channel<Message>(Channel.BUFFERED)
    /**
     * Replaced by each connect, closed and nulled by disconnect and handleConnectionFailure.
     * sendMessage, sendMessageInternal and receiveMessage read it from different coroutines.
     */
    private var socket: Socket? = null
    private var heartbeatJob: Job? = null
    private var readJob: Job? = null
    private var writeJob: Job? = null
    private var reconnectJob: Job? = null
    private var heartbeatCheckJob: Job? = null
    /**
     * Consumed by the loop in init, which forwards each event to the matching flow on the main
     * thread.
     */
    private val _events = Channel<NetworkEvent>(Channel.BUFFERED)

    /**
     * Paces startHeartbeat's loop. disconnect zeroes it so the first heartbeat on the next
     * connection goes out at once.
     */
    private var lastHeartbeatSentTime = 0L
    /**
     * Keeps startHeartbeat from running a second loop. It is set when the loop starts and cleared
     * by disconnect and by the loop's own catch, which also fires when stopAllJobs cancels the
     * job.
     */
    private var isHeartbeatJobActive = false

    init {
        // 处理事件通道
        networkScope.launch {
            // Iterating the channel suspends between events. Nothing in this class closes _events,
            // so the loop ends only when networkScope is cancelled.
            for (event in _events) {
                when (event) {
                    is NetworkEvent.ConnectionStateChanged -> {
                        withContext(Dispatchers.Main) {
                            _isConnected.value = event.isConnected
                        }
                    }
                    is NetworkEvent.DeviceListUpdated -> {
                        withContext(Dispatchers.Main) {
                            _connectedMice.value = event.devices
                        }
                    }
                }
            }
        }

        // 启动心跳检查
        startHeartbeatCheck()
    }

    /**
     * When connected is true, the heartbeat stamp is set synchronously so the watchdog starts a
     * fresh 15 s window at once. The flow itself is written later on the main thread, so code
     * reading _isConnected right after this call can still see the old value. connect's 200 ms
     * pause before requestDeviceList gives this post time to land, since sendMessage drops
     * messages while the flow is false.
     */
    private fun updateConnectionState(connected: Boolean) {
        if (connected) {
            // 更新心跳时间
            lastHeartbeatTime = System.currentTimeMillis()
        }
        
        // 在 Main 线程中更新状态
        mainScope.launch {
            _isConnected.value = connected
            Log.d(TAG, "Connection state updated: $connected (heartbeat time: $lastHeartbeatTime)")
        }
    }

    /**
     * Polls every 2 s instead of arming a timer. Example: with the last reply at t=100000 ms, a
     * check at t=115001 sees 15001 > 15000 and fails the connection, so detection can lag the
     * limit by up to one poll. Heartbeats go out about every 9 s, so one lost reply leaves an 18 s
     * gap and trips it. The lastHeartbeatTime > 0, isConnected and isReconnecting tests keep it
     * quiet while disconnected or already recovering.
     */
    private fun startHeartbeatCheck() {
        // Cancelling first means a second call replaces the loop rather than adding another.
        heartbeatCheckJob?.cancel()
        heartbeatCheckJob = networkScope.launch {
            while (isActive) {
                val currentTime = System.currentTimeMillis()
                // 如果超过 15 秒未收到心跳且当前连接状态为 true，则判定为连接超时
                if (lastHeartbeatTime > 0 && currentTime - lastHeartbeatTime > HEARTBEAT_TIMEOUT && _isConnected.value && !isReconnecting) {
                    Log.d(TAG, "Connection timeout: No heartbeat for ${HEARTBEAT_TIMEOUT}ms")
                    updateConnectionState(false)
                    // The flag is normally false here because a successful connect clears it, so
                    // the failure takes the reconnect branch unless resetInitialConnectionState
                    // has run since.
                    handleConnectionFailure(IOException("Heartbeat timeout"), isInitialConnection)
                }
                delay(2000) // 每2秒检查一次
            }
        }
    }

    companion object {
        private const val TAG = "NetworkService"
        private const val TAG_NFC = TAG + "_NFC"
        /**
         * With heartbeats every HEARTBEAT_INTERVAL (9 s), this 15 s limit tolerates a reply up to
         * 6 s late but not a missing one.
         */
        private const val HEARTBEAT_TIMEOUT = 15000L
        private const val HEARTBEAT_INTERVAL = 9000L
        private const val MIN_RECONNECT_INTERVAL = 5000L
        private const val MAX_RECONNECT_ATTEMPTS = 3
        /**
         * Applied as the socket's soTimeout. A readLine that gets no bytes for 10 s throws
         * SocketTimeoutException, which ends readJob and starts reconnection like any other read
         * error.
         */
        private const val READ_TIMEOUT = 10000L
        private const val RECONNECT_DELAY = 3000L
        /**
         * Once this much time has passed since the last reconnect try, handleConnectionFailure
         * counts attempts from zero again.
         */
        private const val RECONNECT_RESET_DELAY = 30000L

        // 传感器型号
        const val SENSOR_3950 = "3950"
        /**
         * Compared as strings with the sensor field of device info and with _sensorModel. In this
         * class only SENSOR_3950 gets its own LOD encoding; the SENSOR_3395 branch decodes like
         * the default.
         */
        const val SENSOR_3395 = "3395"
        const val SENSOR_3050 = "3050"
        const val SENSOR_3370 = "3370"
        const val SENSOR_3360 = "3360"
        const val SENSOR_3399 = "3399"
        const val SENSOR_3389 = "3389"

        /**
         * Kept in ascending order. getAvailablePollingRates filters it rather than sorting it, so
         * the result keeps this order.
         */
        private val ALL_POLLING_RATES = listOf(125, 250, 500, 1000, 2000, 4000, 8000)

        // 防抖参数范围
        const val MAX_SCROLL_DEBOUNCE_TIME = 100  // 最大值为100ms
        const val MIN_SCROLL_DEBOUNCE_TIME = 8
        const val MAX_CLICK_BEFORE_PRESS = 100 // 最大值为100ms
        const val MIN_CLICK_BEFORE_PRESS = 0

        /**
         * Case-insensitive substring test on the device name, checking "8k" before "4k". "Pro 4K"
         * gives 4000 and a name holding both tags gives 8000. No tag, or the empty name used when
         * nothing is selected, gives 1000.
         */
        private fun getMaxPollingRate(deviceName: String): Int {
            return when {
                deviceName.contains("8k", ignoreCase = true) -> 8000
                deviceName.contains("4k", ignoreCase = true) -> 4000
                else -> 1000
            }
        }

        // 防抖模式字符转换为命令字节
        private fun debounceCharToInt(mode: String): Int {
            // Upper-cases first, so "b" gives 66. Anything else gives 65, including the empty mode
            // resetState stores and a numeric string such as "66".
            return when (mode.uppercase()) {
                "A" -> 'A'.code  // 65
                "B" -> 'B'.code  // 66
                "C" -> 'C'.code  // 67
                "D" -> 'D'.code  // 68
                else -> 'A'.code // 默认为A预设
            }
        }

        // 命令字节转换为防抖模式字符
        private fun intToDebounceChar(value: Int): String {
            // Inverse of debounceCharToInt for 65 to 68. Any other code maps to "A", so 70 becomes
            // "A".
            return when (value) {
                65 -> "A" 
                66 -> "B" 
                67 -> "C" 
                68 -> "D" 
                else -> "A"
            }
        }
        
        // 把模式转换为设备参数
        private fun getClickDebounceParamsByMode(mode: String): ClickDebounceParams {
            // Presets A to F are triples in ClickDebounceParams order: after press, before
            // release, after release. The character converters above cover only A to D, and an
            // unknown mode gets preset A.
            return when (mode.uppercase()) {
                "A" -> ClickDebounceParams(35, 5, 10)
                "B" -> ClickDebounceParams(35, 10, 20)
                "C" -> ClickDebounceParams(40, 15, 20)
                "D" -> ClickDebounceParams(40, 20, 30)
                "E" -> ClickDebounceParams(40, 25, 30)
                "F" -> ClickDebounceParams(45, 25, 30)
                else -> ClickDebounceParams(35, 5, 10) // 默认为A预设
            }
        }

        // 根据设备参数获取防抖模式
        private fun getClickDebounceMode(params: ClickDebounceParams): String {
            // Reverses the preset table by exact match of all three values. (40, 20, 30) gives
            // "D", while (40, 20, 25) matches nothing and gives "A", so only the six presets
            // round-trip.
            return when {
                params.After_Press == 35 && params.Before_Release == 5 && params.After_Release == 10 -> "A"
                params.After_Press == 35 && params.Before_Release == 10 && params.After_Release == 20 -> "B"
                params.After_Press == 40 && params.Before_Release == 15 && params.After_Release == 20 -> "C"
                params.After_Press == 40 && params.Before_Release == 20 && params.After_Release == 30 -> "D"
                params.After_Press == 40 && params.Before_Release == 25 && params.After_Release == 30 -> "E"
                params.After_Press == 45 && params.Before_Release == 25 && params.After_Release == 30 -> "F"
                else -> "A" // 默认为A预设
            }
        }

        // 滚轮速率转换为防抖模式
        private fun getScrollModeByRate(rate: Int): String {
            // Inverse of getScrollRateByMode for rates 0 to 3. A rate of 0, or any value outside 1
            // to 3, gives "A".
            return when (rate) {
                1 -> "B" 
                2 -> "C" 
                3 -> "D" 
                else -> "A" 
            }
        }

        private fun getScrollRateByMode(mode: String): Int {
            return when (mode.uppercase()) {
                "A" -> 0
                "B" -> 1
                "C" -> 2
                "D" -> 3
                else -> 0 // 默认为A预设
            }
        }

        data class ClickDebounceParams(
            val After_Press: Int,    // 按下后防抖时间
            val Before_Release: Int,  // 释放前防抖时间
            val After_Release: Int   // 释放后防抖时间
        )

        /**
         * Same mapping as getScrollRateByMode: A to D become 0 to 3, and anything else becomes 0.
         */
        private fun getScrollDebounceRate(mode: String): Int {
            return when (mode.uppercase()) {
                "A" -> 0
                "B" -> 1
                "C" -> 2
                "D" -> 3
                else -> 0
            }
        }
    }

    /**
     * Property names follow the snake_case JSON keys, so Gson can map them without annotations.
     * Not every parameter has a default, so when Gson builds this class it allocates the object
     * without calling this constructor. A missing key then leaves its field null, 0 or false
     * whatever the declared type, and the declared defaults of receiver_version and sensor_angle
     * are not applied.
     */
    data class DeviceInfo(
        val vid: String,
        val pid: String,
        val rfid: String,
        val name: String,
        val firmware_version: String,
        val connection_mode: String,  // 连接模式
        val sensor: String,           // 传感器类型
        val battery: Battery,         // 电池信息
        val dpi: DPIInfo,            // DPI信息
        val polling_rate: Int,        // 回报率
        val lift_off: Int,           // LOD
        val sleep_time: Int,         // 睡眠时间
        val angle_snap: Int,         // 角度修正
        val motion_sync: Boolean,    // 同步引擎
        val click_debounce: Debounce,  // 单击防抖信息
        val scroll_debounce: Debounce, // 滚轮防抖信息
        val receiver_version: String? = null,  // 接收器版本(可选)
        val sensor_angle: Int = 0     // 传感器角度
    )

    /**
     * Starts only while disconnected and when no earlier reconnectJob is still active.
     * attemptReconnect just reads the stored address and launches connect on networkScope, so
     * reconnectJob completes almost at once. Whether a socket is really opened is decided by
     * connect's initial-failure and isReconnecting checks.
     */
    fun attemptAutoReconnect() {
        if (!_isConnected.value &&
                (reconnectJob == null || !reconnectJob!!.isActive)) {
            reconnectJob = CoroutineScope(Dispatchers.IO).launch {
                attemptReconnect()
            }
        }
    }

    /**
     * device_status and dev_info_resp messages overwrite these same flows.
     */
    fun updateBatteryInfo(level: Int, isCharging: Boolean) {
        _batteryLevel.value = level
        _isCharging.value = isCharging
    }

    /**
     * Millimetre choices offered for a sensor. setPollingRateAndLOD matches each value exactly as
     * a Double, so 0.7 taken from this list encodes as 0 for SENSOR_3950.
     */
    fun getLODValues(sensorModel: String): List<Double> {
        return when (sensorModel) {
            SENSOR_3950 -> listOf(0.7, 1.0, 2.0)
            else -> listOf(1.0, 2.0)
        }
    }

    /**
     * Runs on the main thread so every settings flow changes together. A message without a device
     * object is ignored. One try covers the whole body: if a nested object such as dpi or battery
     * is missing, the NullPointerException is logged. Flows written before that point keep their
     * new values and later ones keep the old.
     */
    private suspend fun handleDeviceInfoResponse(message: Message) {
        val deviceInfo = message.device ?: return
        
        withContext(Dispatchers.Main) {
            try {
                // 更新当前选中设备信息
                _selectedDevice.value = _selectedDevice.value?.copy(
                    firmwareVersion = deviceInfo.let {
                        // Only changes an existing selection; with none, ?.copy leaves it null.
                        // The single firmware_version field lands by mode. "wired" puts it in
                        // firmwareVersion and "--" in receiverVersion, "wireless" does the
                        // reverse, and any other mode string sets both to "--".
                        when (it.connection_mode) {
                            "wired" -> it.firmware_version
                            else -> "--"  // 非有线模式下设置为 "--"
                        }
                    },
                    receiverVersion = deviceInfo.let {
                        when (it.connection_mode) {
                            "wireless" -> deviceInfo.firmware_version
                            else -> "--"  // 所有非无线模式都显示为 "--"
                        }
                    }
                )
                
                // 更新连接模式,并记录详细日志
                connectionMode = deviceInfo.connection_mode
                // Stores the raw string, so a mode other than "wired" or "wireless" passes through
                // unchanged.
                Log.d(TAG, "Updated connection mode: $connectionMode")
                
                // 检查xy是否同步
                val xyValuesMatch = deviceInfo.dpi.levels.take(3).all { it.x == it.y }
                
                // Only the first three levels are compared. all() is true for an empty list, so a
                // response without levels leaves sync alone. This method only ever switches sync
                // off; a later response with matching pairs does not switch it back on.
                if (!xyValuesMatch){
                    Log.d(TAG, "Found unsynced XY in DPI levels, disabling sync")
                    _syncXY.value = false
                }


                // 更新DPI设置,并记录详细日志
                _currentDPILevel.value = deviceInfo.dpi.current
                _currentDPIX.value = deviceInfo.dpi.current_x
                _currentDPIY.value = deviceInfo.dpi.current_y
                _dpiLevels.value = deviceInfo.dpi.levels
                _sensorModel.value = deviceInfo.sensor
                Log.d(TAG, "Updated DPI settings: level=${_currentDPILevel.value}, " +
                        "x=${_currentDPIX.value}, y=${_currentDPIY.value}")
                Log.d(TAG, "Updated sensor model: ${_sensorModel.value}")
                
                // 防抖数据的详细日志
                Log.d(TAG, "Received device info - raw click_debounce: ${deviceInfo.click_debounce}")
                // The ?.let blocks below let a response without click_debounce or scroll_debounce
                // skip just that block. Gson may leave these null despite the non-null type, and a
                // plain access would throw into the catch and skip every update after it.
                Log.d(TAG, "Received device info - raw scroll_debounce: ${deviceInfo.scroll_debounce}")
                
                // 更新单击防抖数据
                deviceInfo.click_debounce?.let { debounce ->
                    _clickDebounceMode.value = debounce.mode
                    _clickDebounceTime.value = debounce.time
                    Log.d(TAG, "Updated click debounce state: " +
                            "mode=${_clickDebounceMode.value}, " +
                            "time=${_clickDebounceTime.value}")
                }
                
                // 更新滚轮防抖数据
                deviceInfo.scroll_debounce?.let { debounce ->
                    _scrollDebounceMode.value = debounce.mode
                    _scrollDebounceTime.value = debounce.time
                    Log.d(TAG, "Updated scroll debounce state: " +
                            "mode=${_scrollDebounceMode.value}, " +
                            "time=${_scrollDebounceTime.value}")
                }
                
                // 更新回报率
                _currentPollingRate.value = deviceInfo.polling_rate

                // 更新LOD数据,并添加详细日志
                val liftOff = deviceInfo.lift_off
                // lift_off is a code decoded per sensor. For SENSOR_3950, 0 is 0.7 mm, 1 is 1 mm
                // and anything else is 2 mm. For every other sensor, SENSOR_3395 included, 1 is 1
                // mm and anything else, 0 too, is 2 mm. So 3950 with 0 gives 0.7, but 3395 with 0
                // gives 2.0, matching the codes setPollingRateAndLOD sends.
                val sensorModel = deviceInfo.sensor
                Log.d(TAG, "LOD DEBUG - 传感器: $sensorModel, lift_off值: $liftOff")
                
                // 根据不同传感器型号设置LOD值
                _currentLOD.value = when (sensorModel) {
                    SENSOR_3395 -> {
                        // 3395传感器只支持1mm和2mm
                        when (liftOff) {
                            1 -> 1.0   // liftOff=1 -> 1mm
                            else -> 2.0 // 其他值(包括0) -> 2mm
                        }
                    }
                    SENSOR_3950 -> {
                        // 3950传感器支持0.7mm、1mm和2mm
                        when (liftOff) {
                            0 -> 0.7   // liftOff=0 -> 0.7mm
                            1 -> 1.0   // liftOff=1 -> 1mm
                            else -> 2.0 // 其他值 -> 2mm
                        }
                    }
                    else -> {
                        // 其他传感器支持1mm和2mm
                        when (liftOff) {
                            1 -> 1.0   // liftOff=1 -> 1mm
                            else -> 2.0 // 其他值 -> 2mm
                        }
                    }
                }
                Log.d(TAG, "LOD DEBUG - 最终LOD值: ${_currentLOD.value}mm (传感器: $sensorModel, lift_off: $liftOff)")
                
                // 更新高级设置数据
                _sleepTime.value = deviceInfo.sleep_time.toDouble()
                // Only the value 1 counts as on; 0, 2 or any other code reads as off.
                _lineCorrection.value = deviceInfo.angle_snap == 1
                _msEnabled.value = deviceInfo.motion_sync
                Log.d(TAG, "Updated advanced settings: " +
                        "sleep=${_sleepTime.value}s, " +
                        "lineCorrection=${_lineCorrection.value}, " +
                        "motionSync=${_msEnabled.value}")
                
                // 更新电池信息,并添加日志
                _batteryLevel.value = deviceInfo.battery.level
                // device_status and updateBatteryInfo write these same flows, so the latest of the
                // three wins.
                _isCharging.value = deviceInfo.battery.charging
                Log.d(TAG, "Updated battery info: " +
                        "level=${_batteryLevel.value}, " +
                        "charging=${_isCharging.value}")

                // 更新传感器角度
                _sensorAngle.value = deviceInfo.sensor_angle
                
            } catch (e: Exception) {
                // Logged only; nothing is rethrown and the request is not repeated.
                Log.e(TAG, "Failed to update device settings", e)
            }
        }
    }

    /**
     * Returns without sending when nothing is selected, and sendMessage also drops the command
     * while disconnected. Local flows are not touched here; the DPI flows change only through
     * updateDPILocally, a later dev_info_resp, or the NFC and QR paths. Key order inside each
     * level map does not matter once Gson writes it as a JSON object.
     */
    fun setDPI(
        level1X: Int,
        level1Y: Int,
        level2X: Int,
        level2Y: Int,
        level3X: Int,
        level3Y: Int,
        x: Int,
        y: Int,
        currentLevel: Int
    ) {
        val selectedDevice = _selectedDevice.value ?: return
        val message = Message(
            type = "command",
            command = "set_dpi",
            data = mapOf(
                "x" to x,
                "y" to y,
                "pid" to selectedDevice.pid,
                "rfid" to selectedDevice.rfid,
                "current_level" to currentLevel,
                "levels" to listOf(
                    mapOf("x" to level1X, "level" to 1, "y" to level1Y),
                    mapOf("level" to 2, "x" to level2X, "y" to level2Y),
                    mapOf("level" to 3, "y" to level3Y, "x" to level3X)
                )
            )
        )
        sendMessage(message)
    }

    /**
     * Marked suspend but does not suspend, because sendMessage launches the write and returns.
     * Unlike setDPI, it also sends vid.
     */
    suspend fun setAdvancedSettings(
        sleepTime: Int, 
        lineCorrection: Boolean, 
        msEnabled: Boolean,
        sensorAngle: Int
    ) {
        val selectedDevice = _selectedDevice.value ?: return
        val message = Message(
            type = "command",
            command = "set_advanced",
            data = mapOf(
                "line_correction" to lineCorrection,
                "sleep_time" to sleepTime,
                "pid" to selectedDevice.pid,
                "rfid" to selectedDevice.rfid,
                "ms_enabled" to msEnabled,
                "vid" to selectedDevice.vid,
                "sensor_angle" to sensorAngle
            )
        )
        sendMessage(message)
    }

    // 执行回报率和LOD的设置，根据传感器型号进行适应
    fun setPollingRateAndLOD(rate: Int, lod: Double, pid: String, rfid: String) {
        // 将LOD值转换为整数值传给设备
        val liftOffValue = if (_sensorModel.value == SENSOR_3950) {
            // 3950传感器支持0.7mm、1mm、2mm，对应参数0、1、2
            when (lod) {
                // Encodes millimetres to the device's lift_off code by exact Double comparison.
                // With SENSOR_3950, 0.7 gives 0, 1.0 gives 1 and anything else gives 2. A computed
                // 0.7000000001 also falls to 2. Unlike the other setters, the command name and
                // parameters travel inside data as "command" and "params". pid and rfid come from
                // the arguments, and no selection is required.
                0.7 -> 0
                1.0 -> 1
                else -> 2  // 2mm
            }
        } else {
            // 其他传感器支持 1mm、2mm，对应参数1、2 (as handleDeviceInfoResponse reads them back)
            when (lod) {
                // For other sensors 0.7 has no code and becomes 2, which handleDeviceInfoResponse
                // reads back as 2 mm.
                1.0 -> 1
                else -> 2  // 2mm
            }
        }
        
        // 发送回报率和LOD设置
        sendMessage(Message(
            type = "command",
            data = mapOf(
                "command" to "set_polling_rate_lod",
                "params" to mapOf(
                    "pid" to pid,
                    "rfid" to rfid,
                    "polling_rate" to rate,
                    "lift_off" to liftOffValue
                )
            )
        ))
    }
    // 执行防抖的设置
    fun setDebounce(
        pid: String,
        rfid: String,
        clickMode: String,    // A, B, C, D
        clickTime: Int,       // ms for click mode
        scrollMode: String,   // A, B, C, D
        scrollTime: Int       // ms for scroll mode
    ) {
        // Sends the modes and times exactly as given, with no check against the MIN_ and MAX_
        // debounce constants. pid and rfid are arguments, so no selection is needed. Local
        // debounce flows are not updated here.
        sendMessage(Message(
            type = "command",
            command = "set_debounce",
            data = mapOf(
                "rfid" to rfid,
                "pid" to pid,
                "click_debounce" to mapOf(
                    "mode" to clickMode,
                    "time" to clickTime
                ),
                "scroll_debounce" to mapOf(
                    "mode" to scrollMode,
                    "time" to scrollTime
                )
            )
        ))
    }

    // 恢复出厂设置，随后断开设备并清除本地设备状态
    suspend fun factoryReset() {
        // Each sendMessage launches its own write, so the 1 s pause is what keeps the reset write
        // ahead of disconnect_device. The selection is read once, so both commands target the same
        // device even if the selection changes meanwhile. If the caller is cancelled during a
        // delay, the CancellationException is logged and rethrown, and the local state is left as
        // it was.
        try {
            val device = _selectedDevice.value ?: return
            
            // 发送恢复出厂设置命令
            sendMessage(Message(
                type = "command",
                command = "factory_reset",
                data = mapOf(
                    "pid" to device.pid,
                    "rfid" to device.rfid,
                    "vid" to device.vid
                )
            ))
            
            // 恢复出厂设置后断开连接并清除本地设备状态
            delay(1000) // 等待命令执行

            sendMessage(Message(
                type = "command",
                command = "disconnect_device",
                data = mapOf(
                    "pid" to device.pid,
                    "rfid" to device.rfid
                )
            ))

            delay(500) // 等待断开连接命令生效
            
            // 清除本地设备状态
            _selectedDevice.value = null
            _connectedMice.value = emptyList()
            
        } catch (e: Exception) {
            Log.e(TAG, "Error during factory reset", e)
            throw e
        }
    }

    /**
     * Uses the address saved in StorageService and reports false when none is stored. connect only
     * launches its work and returns, so completion(true) means an attempt was started. A failure
     * inside that attempt is handled in connect's coroutine and never reaches this catch.
     */
    fun quickReconnect(completion: (Boolean) -> Unit) {
        val connectionInfo = StorageService.getConnectionInfo()
        if (connectionInfo != null) {
            val (ip, port) = connectionInfo
            try {
                connect(ip, port)
                completion(true)
            } catch (e: Exception) {
                completion(false)
            }
        } else {
            completion(false)
        }
    }

    /**
     * Does nothing when no address is stored. connect catches its own failures inside its
     * coroutine, so this catch only sees what connect throws before launching.
     */
    private fun attemptReconnect() {
        val connectionInfo = StorageService.getConnectionInfo()
        if (connectionInfo != null) {
            val (ip, port) = connectionInfo
            networkScope.launch {
                try {
                    connect(ip, port)
                } catch (e: Exception) {
                    Log.e(TAG, "Reconnect failed: ${e.message}")
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        heartbeatCheckJob?.cancel()
        // Cancelling the scopes ends every loop launched on them, the init event loop and watchdog
        // included. Cancellation does not interrupt a blocking readLine; closing the socket below
        // does.
        networkScope.cancel()
        mainScope.cancel()
        disconnect()
        // disconnect() launches in the cancelled networkScope, so the socket is closed here
        socket?.close()
    }

    /**
     * Runs block on networkScope's IO threads. Exceptions are not caught here; with a
     * SupervisorJob and no handler they reach the thread's uncaught-exception handler, so block
     * must catch its own.
     */
    fun launchInScope(block: suspend () -> Unit) {
        networkScope.launch {
            block()
        }
    }

    /**
     * Two gates come first. After a failed initial attempt, calls are refused until
     * resetInitialConnectionState clears the flags, and calls made during a recovery are refused.
     * The rest runs in the background, so this returns before anything is opened.
     */
    fun connect(host: String, port: Int) {
        // 如果初始连接失败，不允许自动连接
        if (initialConnectionFailed && isInitialConnection) {
            Log.d(TAG, "Initial connection previously failed, waiting for QR code scan")
            return
        }

        if (isReconnecting) {
            Log.d(TAG, "Already reconnecting, skipping this connect attempt")
            return
        }

        networkScope.launch {
            try {
                if (isInitialConnection) {
                    Log.d(TAG, "Attempting initial connection to $host:$port")
                } else {
                    Log.d(TAG, "Attempting to connect to $host:$port (attempt #$reconnectAttempts)")
                }

                // disconnect tears down asynchronously and nulls the socket field when it
                // finishes. Waiting for it lets that teardown complete before the new socket is
                // assigned, so it does not close or null the fresh connection.
                disconnect().join()

                // The Socket constructor resolves and connects in one blocking call and throws on
                // failure, which goes to the catch below. disconnect().join() has already emptied
                // the device list and selection and posted isConnected = false. So each connect
                // starts the UI from an empty list until dev_list_resp refills it.
                socket = Socket(host, port).apply {
                    soTimeout = READ_TIMEOUT.toInt()
                }

                socket?.let { s ->
                    if (s.isConnected) {
                        // Queued for writeJob, as heartbeats are: sendMessage would drop it while
                        // isConnected is still false.
                        messageQueue.send(Message(
                            type = "client_connect",
                            data = mapOf(
                                "device" to "android",
                                "timestamp" to (System.currentTimeMillis().toDouble() / 1000)
                            )
                        ))

                        // Success clears both initial-connection flags, so from now on failures go
                        // through handleConnectionFailure and may reconnect. Resetting
                        // reconnectAttempts makes MAX_RECONNECT_ATTEMPTS count only consecutive
                        // failed tries.
                        isInitialConnection = false
                        initialConnectionFailed = false
                        
                        reconnectAttempts = 0
                        isReconnecting = false
                        updateConnectionState(true)
                        // Jobs start after the state update. writeJob then sends the queued
                        // client_connect, and startHeartbeat queues its first heartbeat at once
                        // because lastHeartbeatSentTime is zero.
                        startNetworkJobs()
                        startHeartbeat()
                        
                        // 稍微延迟一下再请求设备列表，确保连接已完全建立
                        delay(200)
                        requestDeviceList()
                        Log.d(TAG, "Requested device list after 200ms delay")
                    } else {
                        throw IOException("Failed to establish connection")
                    }
                } ?: throw IOException("Failed to establish connection")
            } catch (e: Exception) {
                Log.e(TAG, "Connect failed: ${e.message}", e)
                // The initial path only records the failure and stops; nothing retries until
                // resetInitialConnectionState and a new connect. Later failures go to
                // handleConnectionFailure, where the already incremented reconnectAttempts decides
                // whether to try again.
                if (isInitialConnection) {
                    initialConnectionFailed = true
                    Log.d(TAG, "Initial connection failed, waiting for QR code scan")
                } else {
                    handleConnectionFailure(e, isInitialConnection)
                }
            }
        }
    }

    /**
     * Each loop pauses 50 ms per message, so each direction handles at most about 20 messages a
     * second; three queued messages are written at least 100 ms apart from first to last. readJob
     * calls handleMessage inline, so a slow handler also delays the next read. A line Gson cannot
     * parse throws and is treated like a lost connection.
     */
    private fun startNetworkJobs() {
        // 启动读取任务
        readJob = networkScope.launch {
            try {
                while (isActive) {
                    val message = receiveMessage()
                    handleMessage(message)
                    delay(50)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Read job failed: ${e.message}", e)
                // A cancelled job was stopped on purpose (disconnect), not by a failure.
                if (isActive) handleConnectionFailure(e, isInitialConnection)
            }
        }

        // 启动写入任务
        writeJob = networkScope.launch {
            try {
                // messageQueue is never closed, so this loop ends only through cancellation or a
                // write exception.
                for (message in messageQueue) {
                    sendMessageInternal(message)
                    delay(50)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Write job failed: ${e.message}", e)
                if (isActive) handleConnectionFailure(e, isInitialConnection)
            }
        }
    }

    /**
     * Only one loop runs at a time. On its first pass lastHeartbeatSentTime is 0 or long past, so
     * a heartbeat is queued immediately; after that it sends, sleeps 9 s and sends again.
     * Timestamps are seconds as a Double, so 12345 ms becomes 12.345.
     */
    private fun startHeartbeat() {
        // 检查是否已经有心跳任务在运行
        if (isHeartbeatJobActive) {
            Log.d(TAG, "Heartbeat job already active, skipping")
            return
        }

        heartbeatJob?.cancel()
        isHeartbeatJobActive = true
        
        Log.d(TAG, "Starting heartbeat service with interval: ${HEARTBEAT_INTERVAL}ms")
        heartbeatJob = networkScope.launch {
            try {
                while (isActive) {
                    val currentTime = System.currentTimeMillis()
                    val timeSinceLastHeartbeat = currentTime - lastHeartbeatSentTime
                    
                    if (timeSinceLastHeartbeat >= HEARTBEAT_INTERVAL) {
                        val message = Message(
                            type = "heartbeat",
                            data = mapOf("timestamp" to (currentTime.toDouble() / 1000))
                        )
                        // Queued rather than written through sendMessage, so heartbeats follow
                        // client_connect in order and are paced by writeJob. send suspends if the
                        // queue is full.
                        messageQueue.send(message)
                        lastHeartbeatSentTime = currentTime
                        Log.d(TAG, "Sent heartbeat at ${currentTime.toDouble() / 1000}, next heartbeat in ${HEARTBEAT_INTERVAL}ms")
                    } else {
                        // 如果未到心跳间隔，等待剩余时间
                        delay(HEARTBEAT_INTERVAL - timeSinceLastHeartbeat)
                        continue
                    }
                    
                    delay(HEARTBEAT_INTERVAL)
                }
            } catch (e: Exception) {
                // Cancellation arrives here too, since CancellationException is an Exception.
                // Clearing the flag then lets the next connect start a new loop.
                Log.e(TAG, "Heartbeat failed: ${e.message}")
                isHeartbeatJobActive = false
            }
        }
    }

    /**
     * Cancels the jobs, closes the socket, then blocks the calling thread in runBlocking until all
     * three jobs finish. Both callers run it from a fresh coroutine on networkScope, never from
     * inside one of these jobs; a job joining itself here would wait forever. The references are
     * cleared even if joining fails.
     */
    private fun stopAllJobs() {
        try {
            heartbeatJob?.cancel()
            readJob?.cancel()
            writeJob?.cancel()
            // Closing the socket ends a read blocked in readLine, so the joins below do not wait
            // out the read timeout.
            socket?.close()
            
            // 等待所有任务真正结束
            runBlocking {
                heartbeatJob?.join()
                readJob?.join()
                writeJob?.join()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping jobs: ${e.message}", e)
        } finally {
            heartbeatJob = null
            readJob = null
            writeJob = null
        }
    }

    /**
     * Returns the launched Job so connect can wait for teardown before opening its socket. Besides
     * closing the socket, it forgets the device list and selection and zeroes both heartbeat
     * stamps, which switches the watchdog off until the next connect.
     */
    fun disconnect(): Job {
        return networkScope.launch {
            Log.d(TAG, "Disconnecting...")
            
            // 先停止所有任务
            stopAllJobs()
            
            try {
                socket?.close()
            } catch (e: Exception) {
                Log.e(TAG, "Error closing socket: ${e.message}", e)
            } finally {
                socket = null
            }

            // 重置状态
            lastHeartbeatTime = 0L
            lastHeartbeatSentTime = 0L
            isHeartbeatJobActive = false
            updateConnectionState(false)
            _selectedDevice.value = null
            _connectedMice.value = emptyList()
        }
    }

    // 从服务器请求设备列表
    fun requestDeviceList() {
        // Dropped by sendMessage while disconnected. The reply arrives as dev_list_resp and
        // replaces _connectedMice in handleMessage. sendMessage handles write errors itself,
        // inside its own coroutine.
        val message = Message(type = "dev_list_req", version = "crc32")
        networkScope.launch {
            try {
                sendMessage(message)
                // 不需要等待响应，因为响应会在 handleMessage 中处理
            } catch (e: Exception) {
                Log.e(TAG, "Failed to request device list", e)
            }
        }
    }

    /**
     * Dispatches on message.type. Any other type, including replies to commands, is ignored
     * without a log.
     */
    private suspend fun handleMessage(message: Message) {
        when (message.type) {
            "dev_info_resp" -> {
                Log.d(TAG, "收到设备信息响应")
                handleDeviceInfoResponse(message)
            }
            "device_status" -> {
                // Battery arrives as Long under the LONG_OR_DOUBLE policy, hence the Number cast.
                // A missing connected key reads as offline and a missing battery as 0. The single
                // battery flow takes the last status received, whichever device it names.
                try {
                    (message.data?.get("device") as? Map<String, Any>)?.let { deviceData ->
                        Log.d(TAG, "Received device status: $deviceData")
                        
                        val rfid = deviceData["rfid"]?.toString()
                        val deviceName = deviceData["name"]?.toString()
                        val isConnected = deviceData["connected"] as? Boolean ?: false
                        val batteryLevel = (deviceData["battery"] as? Number)?.toInt() ?: 0

                        val updatedDevices = _connectedMice.value.map { device ->
                            if (device.rfid == rfid) {
                                device.copy(
                                    name = deviceName ?: device.name,
                                    status = if (isConnected) "online" else "offline"
                                )
                            } else {
                                device
                            }
                        }

                        withContext(Dispatchers.Main) {
                            _connectedMice.value = updatedDevices
                            _batteryLevel.value = batteryLevel
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse device status", e)
                }
            }
            "heartbeat_response" -> {
                // Only a success status refreshes the watchdog stamp. A reply while the flow reads
                // false switches it back to true, so connected state can recover without a new
                // connect.
                if (message.status == "success") {
                    // 更新最后收到心跳响应的时间
                    lastHeartbeatTime = System.currentTimeMillis()
                    // 如果当前是未连接状态,更新为已连接
                    if (!_isConnected.value) {
                        updateConnectionState(true)
                    }
                }
            }
            "dev_list_resp" -> {
                // Replaces the whole list; a non-success status is ignored. Unlike
                // updateDeviceList, it leaves the selection alone even if that device is gone.
                if (message.status == "success") {
                    try {
                        Log.d(TAG, "Parsing device list from message: $message")
                        
                        val devices = parseDeviceList(message)
                        Log.d(TAG, "Parsed devices: $devices")
                        
                        withContext(Dispatchers.Main) {
                            _connectedMice.value = devices
                            Log.d(TAG, "Updated device list in UI: ${_connectedMice.value}")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to handle device list response", e)
                    }
                }
            }
        }
    }

    /**
     * Builds id as "pid_rfid" from the raw values, so a missing rfid shows up literally: pid "A1"
     * without rfid gives id "A1_null" but rfid "". Without a devices array the result is empty,
     * and any exception yields an empty list instead of propagating.
     */
    private fun parseDeviceList(message: Message): List<MouseDevice> {
        return try {
            message.devices?.map { deviceMap ->
                val id = "${deviceMap["pid"]}_${deviceMap["rfid"]}"
                MouseDevice(
                    id = id,
                    pid = deviceMap["pid"]?.toString() ?: "",
                    rfid = deviceMap["rfid"]?.toString() ?: "",
                    name = deviceMap["name"]?.toString() ?: "Unknown Device",
                    vid = deviceMap["vid"]?.toString() ?: "",
                    status = deviceMap["status"]?.toString() ?: "connected",
                    connectionMode = deviceMap["connection_mode"]?.toString() ?: "wireless"
                )
            } ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse device list", e)
            emptyList()
        }
    }

    /**
     * Drops the message with only a log while the flow is false. The flow is set through a
     * main-thread post, so it can lag a fresh connection. Each call writes from its own IO
     * coroutine, bypassing messageQueue and its 50 ms pacing, so two quick calls are not
     * guaranteed to reach the socket in call order. A write error starts recovery through
     * handleConnectionFailure.
     */
    internal fun sendMessage(message: Message) {
        if (!_isConnected.value) {
            Log.d(TAG, "Cannot send message: not connected")
            return
        }

        networkScope.launch {
            try {
                val outputStream = this@NetworkService.socket?.getOutputStream() ?: run {
                    Log.e(TAG, "Socket or output stream is null")
                    throw IOException("Socket not connected")
                }
                val messageJson = gson.toJson(message) + "\n"
                Log.d(TAG, "Sending message: $messageJson")
                
                withContext(Dispatchers.IO) {
                    outputStream.write(messageJson.toByteArray(Charsets.UTF_8))
                    outputStream.flush()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to send message: ${e.message}", e)
                handleConnectionFailure(e, isInitialConnection)
            }
        }
    }

    /**
     * Writes the JSON ended by a newline, as sendMessage does, since the PC side reads one JSON
     * object per line. A null socket skips the write silently. Write exceptions propagate to
     * writeJob.
     */
    private fun sendMessageInternal(message: Message) {
        val outputStream = this.socket?.getOutputStream()
        val messageJson = gson.toJson(message) + "\n"
        outputStream?.write(messageJson.toByteArray(Charsets.UTF_8))
        outputStream?.flush()
    }

    // 同一连接复用同一个读取器，避免丢失已缓冲的数据
    private var socketReader: BufferedReader? = null
    /**
     * Compared by identity in receiveMessage. When connect installs a new socket, the old reader
     * is replaced on the first read.
     */
    private var readerSocket: Socket? = null

    /**
     * Blocks in readLine until a full line, end of stream or the 10 s timeout. End of stream
     * becomes the "Connection closed" IOException, which handleConnectionFailure treats as final
     * and does not retry. Every error is logged and rethrown to readJob.
     */
    private fun receiveMessage(): Message {
        return try {
            val socket = this.socket ?: throw IOException("Socket not connected")
            val inputStream = socket.getInputStream()
            val reader = socketReader?.takeIf { readerSocket === socket }
                ?: BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192).also {
                    socketReader = it
                    readerSocket = socket
                }
            val line = reader.readLine() ?: throw IOException("Connection closed")
            
            Log.d(TAG, "Received message: $line")
            gson.fromJson(line, Message::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to receive message: ${e.message}", e)
            throw e
        }
    }

    /**
     * The parameter shadows the field; callers pass the field's current value. Teardown runs in a
     * new coroutine, so stopAllJobs can join readJob or writeJob even when the failure came from
     * inside one of them.
     */
    private fun handleConnectionFailure(e: Exception, isInitialConnection: Boolean = false) {
        // 如果已经在重连中，直接返回
        if (isReconnecting) {
            Log.d(TAG, "Already reconnecting, skipping this attempt")
            return
        }
        
        // 如果是初始连接失败，不进行重连
        if (initialConnectionFailed) {
            Log.d(TAG, "Initial connection previously failed, skipping reconnection")
            return
        }

        // Set before launching, so a second failure arriving meanwhile is skipped above
        isReconnecting = true
        networkScope.launch {
            try {
                if (isInitialConnection) {
                    Log.e(TAG, "Initial connection failure: ${e.message}", e)
                } else {
                    Log.e(TAG, "Connection failure: ${e.message}", e)
                }

                // 停止所有任务
                stopAllJobs()
                
                // 关闭连接
                socket?.close()
                socket = null

                withContext(Dispatchers.Main) {
                    _isConnected.value = false
                }

                // 非初始连接时尝试重连，初始连接失败则等待扫码
                if (!isInitialConnection) {
                    val now = System.currentTimeMillis()
                    // After RECONNECT_RESET_DELAY without a try, the budget of
                    // MAX_RECONNECT_ATTEMPTS starts over. If tries 1 to 3 fail a few seconds
                    // apart, the next failure finds reconnectAttempts = 3 and stops. If 30 s have
                    // passed since the third try, the count resets to 0 and another try follows.
                    if (now - lastReconnectTime > RECONNECT_RESET_DELAY) {
                        reconnectAttempts = 0
                    }

                    // 连接被关闭或已达到最大重试次数时不再重连
                    if (e is IOException && e.message == "Connection closed" ||
                            reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
                        // Reached either by the attempt limit or by a peer close, which
                        // receiveMessage reports as "Connection closed". Both end recovery, and
                        // the finally clears isReconnecting.
                        if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
                            Log.d(TAG, "Max reconnection attempts reached ($MAX_RECONNECT_ATTEMPTS)")
                            isReconnecting = false
                        }
                        return@launch
                    }

                    // 确保重连间隔不小于最小值
                    val timeSinceLastReconnect = now - lastReconnectTime
                    // Keeps tries at least MIN_RECONNECT_INTERVAL apart and otherwise waits
                    // RECONNECT_DELAY. A try 1000 ms ago means a 4000 ms wait. A try 8000 ms ago,
                    // or a first failure with lastReconnectTime 0, means a 3000 ms wait.
                    if (timeSinceLastReconnect < MIN_RECONNECT_INTERVAL) {
                        delay(MIN_RECONNECT_INTERVAL - timeSinceLastReconnect)
                    } else {
                        delay(RECONNECT_DELAY)
                    }

                    // Without a stored address no attempt is made, and the finally clears
                    // isReconnecting.
                    val connectionInfo = StorageService.getConnectionInfo()
                    if (connectionInfo != null) {
                        val (ip, port) = connectionInfo
                        try {
                            // Counted before connect runs, so connect's own failure, handed back
                            // to this method, sees the incremented count.
                            reconnectAttempts++
                            lastReconnectTime = System.currentTimeMillis()
                            
                            Log.d(TAG, "Attempting reconnect #$reconnectAttempts")
                            // connect() 会跳过重连中的调用，因此先清除标志
                            isReconnecting = false
                            connect(ip, port)
                        } catch (e: Exception) {
                            Log.e(TAG, "Reconnect attempt #$reconnectAttempts failed: ${e.message}")
                            isReconnecting = false
                        }
                    }
                } else {
                    // Reached when the passed flag is true, that is, when
                    // resetInitialConnectionState ran while this connection was up. connect then
                    // refuses until the flags are reset again.
                    initialConnectionFailed = true
                    Log.d(TAG, "Initial connection failed, waiting for QR code scan")
                }
            } finally {
                isReconnecting = false
            }
        }
    }

    /**
     * The selection changes at once, and dev_info_resp later fills its versions and the settings
     * flows. While disconnected the request is dropped, and the settings flows keep the previous
     * device's values.
     */
    fun selectDevice(device: MouseDevice) {
        _selectedDevice.value = device
        networkScope.launch {
            sendMessage(Message(
                type = "dev_info_req",
                rfid = device.rfid,
                pid = device.pid
            ))
        }
    }

    fun clearSelectedDevice() {
        Log.d(TAG, "清除选中设备")
        _selectedDevice.value = null
    }

    fun updateDeviceList(devices: List<MouseDevice>) {
        Log.d(TAG, "更新设备列表: $devices")
        _connectedMice.value = devices
        // 如果当前选中的设备不在新列表中,清除选择
        _selectedDevice.value?.let { currentDevice ->
            // By id: the selection carries the versions its device info filled in
            if (devices.none { it.id == currentDevice.id }) {
                clearSelectedDevice()
            }
        }
    }

    // 设备设置状态
    private val _currentDPILevel = MutableStateFlow(1)
    /**
     * Defaults shown until the first dev_info_resp. getCurrentDeviceInfo and composeNfcData report
     * them as they stand if no response has arrived.
     */
    internal val _currentDPIX = MutableStateFlow(800)
    internal val _currentDPIY = MutableStateFlow(800)
    private val _dpiLevels = MutableStateFlow<List<DPILevel>>(emptyList())
    internal val _currentPollingRate = MutableStateFlow(1000)
    /**
     * 0.0 matches none of the LOD choices until a device, NFC, QR or local update sets one.
     */
    private val _currentLOD = MutableStateFlow(0.0)
    private val _clickDebounceMode = MutableStateFlow("A")
    private val _clickDebounceTime = MutableStateFlow(0)
    private val _scrollDebounceMode = MutableStateFlow("A")
    private val _scrollDebounceTime = MutableStateFlow(8)
    /**
     * Held as a Double, but composeNfcData and writeNfcAdvancedParams truncate it with toInt, so
     * 10.9 goes out as 10.
     */
    private val _sleepTime = MutableStateFlow(10.0)  // 默认10
    private val _lineCorrection = MutableStateFlow(false)
    private val _msEnabled = MutableStateFlow(false)
    /**
     * Empty until device info arrives, so setPollingRateAndLOD uses the non-3950 LOD codes until
     * then.
     */
    private val _sensorModel = MutableStateFlow("")

    // 对外暴露的状态流
    val currentDPILevel: StateFlow<Int> = _currentDPILevel.asStateFlow()
    val currentDPIX: StateFlow<Int> = _currentDPIX.asStateFlow()
    val currentDPIY: StateFlow<Int> = _currentDPIY.asStateFlow()
    val dpiLevels: StateFlow<List<DPILevel>> = _dpiLevels.asStateFlow()
    val currentPollingRate: StateFlow<Int> = _currentPollingRate.asStateFlow()
    val currentLOD: StateFlow<Double> = _currentLOD.asStateFlow()
    val clickDebounceMode: StateFlow<String> = _clickDebounceMode.asStateFlow()
    val clickDebounceTime: StateFlow<Int> = _clickDebounceTime.asStateFlow()
    val scrollDebounceMode: StateFlow<String> = _scrollDebounceMode.asStateFlow()
    val scrollDebounceTime: StateFlow<Int> = _scrollDebounceTime.asStateFlow()
    val sleepTime: StateFlow<Double> = _sleepTime.asStateFlow()
    val lineCorrection: StateFlow<Boolean> = _lineCorrection.asStateFlow()
    val msEnabled: StateFlow<Boolean> = _msEnabled.asStateFlow()
    val sensorModel: StateFlow<String> = _sensorModel.asStateFlow()

    // NFC 状态
    private val _nfcWriteSuccess = MutableStateFlow(false)
    val nfcWriteSuccess: StateFlow<Boolean> = _nfcWriteSuccess.asStateFlow()

    /**
     * Set by notifyNfcTagDetected. resetNfcState clears both NFC flags, and notifyNfcWriteSuccess
     * triggers that reset after 1 s.
     */
    private val _nfcTagDetected = MutableStateFlow(false)
    val nfcTagDetected: StateFlow<Boolean> = _nfcTagDetected.asStateFlow()

    // XY 同步状态
    private val _syncXY = MutableStateFlow(true)  // 默认同步
    /**
     * Starts true. In this class only handleDeviceInfoResponse writes it, and only to false.
     */
    val syncXY: StateFlow<Boolean> = _syncXY.asStateFlow()

    // 传感器角度
    private val _sensorAngle = MutableStateFlow(0)  // 默认为0度
    val sensorAngle: StateFlow<Int> = _sensorAngle.asStateFlow()

    /**
     * viewModelScope runs on Dispatchers.Main.immediate. Called from the main thread, these writes
     * happen before the function returns; from another thread they are posted. Nothing is sent to
     * the PC.
     */
    fun updatePollingRateLocally(rate: Int, lod: Double) {
        Log.d(TAG, "本地更新回报率: $rate, LOD: $lod")
        viewModelScope.launch {
            _currentPollingRate.value = rate
            _currentLOD.value = lod
        }
    }

    /**
     * Same dispatch as updatePollingRateLocally. The levels list is stored as given and later read
     * by composeNfcData, getCurrentDeviceInfo and writeNfcDPIParams.
     */
    fun updateDPILocally(currentLevel: Int, currentX: Int, currentY: Int, levels: List<DPILevel>) {
        Log.d(TAG, "本地更新DPI设置: 级别=$currentLevel, X=$currentX, Y=$currentY, 档位数量=${levels.size}")
        viewModelScope.launch {
            _currentDPILevel.value = currentLevel
            _currentDPIX.value = currentX
            _currentDPIY.value = currentY
            _dpiLevels.value = levels
        }
    }

    /**
     * Stores the modes as given, letters or codes; composeNfcData later turns letters into codes.
     */
    fun updateDebounceLocally(
        clickMode: String,
        clickTime: Int,
        scrollMode: String,
        scrollTime: Int
    ) {
        Log.d(TAG, "本地更新防抖设置: 点击模式=$clickMode, 点击时间=$clickTime, 滚轮模式=$scrollMode, 滚轮时间=$scrollTime")
        viewModelScope.launch {
            _clickDebounceMode.value = clickMode
            _clickDebounceTime.value = clickTime
            _scrollDebounceMode.value = scrollMode
            _scrollDebounceTime.value = scrollTime
        }
    }

    /**
     * A selected "Mouse 4K" gives [125, 250, 500, 1000, 2000, 4000]; no selection gives [125, 250,
     * 500, 1000].
     */
    fun getAvailablePollingRates(): List<Int> {
        val deviceName = _selectedDevice.value?.name ?: ""
        val maxRate = getMaxPollingRate(deviceName)
        return ALL_POLLING_RATES.filter { it <= maxRate }
    }

    /**
     * Overload of the companion helper, using the selected device's name, or "" when none is
     * selected.
     */
    fun getMaxPollingRate(): Int {
        val deviceName = _selectedDevice.value?.name ?: ""
        return getMaxPollingRate(deviceName)
    }

    /**
     * Same request as selectDevice but without changing the selection. The reply goes through
     * handleDeviceInfoResponse.
     */
    fun requestCurrentDeviceInfo() {
        _selectedDevice.value?.let { device ->
            Log.d(TAG, "Requesting device info for: ${device.name}")
            sendMessage(Message(
                type = "dev_info_req",
                pid = device.pid,
                rfid = device.rfid
            ))
        }
    }

    fun resetState() {
        // Only the four debounce flows change. An empty mode later composes as 65 through
        // debounceCharToInt's default.
        _clickDebounceMode.value = ""
        _clickDebounceTime.value = 0
        _scrollDebounceMode.value = ""
        _scrollDebounceTime.value = 0
        Log.d(TAG, "Reset all states")
    }

    private fun handleDeviceInfo(params: Map<String, Any>) {
        try {
            val id = params["id"]?.toString() ?: ""
            val pid = params["pid"]?.toString() ?: ""
            val rfid = params["rfid"]?.toString() ?: ""
            val name = params["name"]?.toString() ?: ""
            val vendorId = params["vid"]?.toString() ?: ""
            val connectionMode = params["connection_mode"]?.toString() ?: "wireless"
            val firmwareVersion = params["firmware_version"]?.toString() ?: ""
            val receiverVersion = params["receiver_version"]?.toString() ?: "--"  // 默认为 "--"

            MouseDevice(
                id = id,
                pid = pid,
                rfid = rfid,
                name = name,
                vid = vendorId,
                connectionMode = connectionMode,
                firmwareVersion = firmwareVersion,
                receiverVersion = receiverVersion
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to handle device info", e)
        }
    }

    /**
     * Each comma part must split into at least two pieces. "a:b:c" keeps only "a" and "b", a part
     * without ':' throws so nothing at all is applied, and a repeated key keeps its last value.
     * "DPI:800,Polling:abc" sets both DPI axes to 800 and skips Polling, whose value is not a
     * number. Keys are case-sensitive, and unknown keys are ignored.
     */
    fun handleNfcData(nfcData: String) {
        Log.d(TAG, "Processing NFC data: $nfcData")
        // 解析数据格式：param1:value1,param2:value2,...
        try {
            // 示例：DPI:1600,LOD:1.0,Polling:1000
            val parameters = nfcData.split(",").associate {
                val (key, value) = it.split(":")
                key to value
            }
            
            // 打印NFC参数
            parameters.forEach { (key, value) ->
                Log.d(TAG, "NFC parameter - $key: $value") 
            }
            
            // 应用于当前鼠标设置
            viewModelScope.launch {
                parameters["DPI"]?.toIntOrNull()?.let {
                    _currentDPIX.value = it
                    _currentDPIY.value = it
                }
                parameters["LOD"]?.toDoubleOrNull()?.let { _currentLOD.value = it }
                parameters["Polling"]?.toIntOrNull()?.let { _currentPollingRate.value = it }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse NFC data", e)
        }
    }

    /**
     * Writes on the caller's thread, unlike notifyNfcWriteSuccess, which goes through
     * viewModelScope.
     */
    fun notifyNfcTagDetected() {
        Log.d(TAG, "NFC Tag Detected - Setting _nfcTagDetected to true")
        _nfcTagDetected.value = true
        Log.d(TAG, "Current states - TagDetected: ${_nfcTagDetected.value}, WriteSuccess: ${_nfcWriteSuccess.value}")
    }

    /**
     * Success stays true for about 1 s, then resetNfcState clears both flags, so a UI watching
     * them sees a short pulse. Two calls within that second schedule two resets.
     */
    fun notifyNfcWriteSuccess() {
        Log.d(TAG, "NFC Write Success - Setting _nfcWriteSuccess to true")
        viewModelScope.launch {
            _nfcWriteSuccess.value = true
            Log.d(TAG, "Current states - TagDetected: ${_nfcTagDetected.value}, WriteSuccess: ${_nfcWriteSuccess.value}")
            
            delay(1000)
            Log.d(TAG, "Auto resetting NFC states after success")
            resetNfcState()
        }
    }

    // 重置 NFC 状态，每次写入完成后调用
    fun resetNfcState() {
        // Posted through viewModelScope; the second log runs inside that block, after the values
        // change.
        Log.d(TAG, "Resetting NFC states - Before reset - TagDetected: ${_nfcTagDetected.value}, WriteSuccess: ${_nfcWriteSuccess.value}")
        viewModelScope.launch {
            _nfcTagDetected.value = false
            _nfcWriteSuccess.value = false
            Log.d(TAG, "Resetting NFC states - After reset - TagDetected: ${_nfcTagDetected.value}, WriteSuccess: ${_nfcWriteSuccess.value}")
        }
    }

    // 返回当前鼠标的设备信息 JSON 字符串
    @Throws(JSONException::class)
    fun getCurrentDeviceInfo(): String {
        // 如果没有选中的鼠标，返回空字符串
        val selectedDevice = _selectedDevice.value ?: return ""

        // Builds a dev_info_resp-shaped JSON from the local flows, not from a fresh device query,
        // and returns "" with no selection. firmware_version is whatever the selection holds, so
        // after a wireless dev_info_resp it is "--". lift_off carries the millimetre value, such
        // as 0.7, and sleep_time the Double, 10.0 by default. valid_levels is just the number of
        // stored levels.
        val jsonObject = JSONObject().apply {
            // 基本信息
            put("type", "dev_info_resp")
            put("status", "success")
            put("device", JSONObject().apply {
                // 设备基本信息
                put("vid", selectedDevice.vid)
                put("pid", selectedDevice.pid)
                put("rfid", selectedDevice.rfid)
                put("name", selectedDevice.name)
                put("firmware_version", selectedDevice.firmwareVersion)
                put("connection_mode", selectedDevice.connectionMode)
                put("sensor", _sensorModel.value)

                // 电池信息
                put("battery", JSONObject().apply {
                    put("level", _batteryLevel.value)
                    put("charging", _isCharging.value)
                })

                // DPI信息
                put("dpi", JSONObject().apply {
                    put("current", _currentDPILevel.value)
                    put("current_x", _currentDPIX.value)
                    put("current_y", _currentDPIY.value)
                    put("valid_levels", _dpiLevels.value.size)
                    put("levels", JSONArray().apply {
                        _dpiLevels.value.forEach { level ->
                            put(JSONObject().apply {
                                put("level", level.level)
                                put("x", level.x)
                                put("y", level.y)
                            })
                        }
                    })
                })

                // 其他性能设置
                put("polling_rate", _currentPollingRate.value)
                put("lift_off", _currentLOD.value)
                put("sleep_time", _sleepTime.value)
                put("angle_snap", if (_lineCorrection.value) 1 else 0)
                put("motion_sync", _msEnabled.value)

                // 防抖设置
                put("click_debounce", JSONObject().apply {
                    put("mode", _clickDebounceMode.value)
                    put("time", _clickDebounceTime.value)
                })
                put("scroll_debounce", JSONObject().apply {
                    put("mode", _scrollDebounceMode.value)
                    put("time", _scrollDebounceTime.value)
                })
                
                // 传感器角度
                put("sensor_angle", _sensorAngle.value)
            })
        }

        return jsonObject.toString()
    }

    // 组合写入 NFC 的参数字符串
    fun composeNfcData(): String {
        // Returns "" with no selection. The field count is 1 + 2 × (stored levels, at most 3) +
        // 10, so three levels give 17 but two give 15, which parseNfcData rejects. Levels
        // (400,400),(800,800),(1600,1600) at level 2, 1000 Hz, 1 mm, sleep 10, both switches off,
        // click A/0, scroll A/8 and angle 0 give
        // "2,400,400,800,800,1600,1600,1000,1,10,0,0,65,0,65,8,0".
        if (_selectedDevice.value == null) {
            Log.e(TAG, "No device selected")
            return ""
        }

        val params = mutableListOf<String>()
        
        // Param1: 当前DPI档位
        params.add(_currentDPILevel.value.toString())
        
        // Param2-7: 3个DPI档位的X,Y值
        _dpiLevels.value.take(3).forEach { level ->
            params.add(level.x.toString())
            params.add(level.y.toString())
        }
        
        // Param8: 回报率
        params.add(_currentPollingRate.value.toString())
        
        // Param9: LOD，0.7mm 记为 0，其余取整数值
        val lodValue = if (_currentLOD.value == 0.7) "0" else _currentLOD.value.toInt().toString()
        params.add(lodValue)
        
        // Param10: 睡眠时间
        params.add(_sleepTime.value.toInt().toString())
        
        // Param11: 角度修正 (0-1)
        params.add(if (_lineCorrection.value) "1" else "0")
        
        // Param12: 动态同步 (0-1)
        params.add(if (_msEnabled.value) "1" else "0")
        
        // Param13: 单击防抖预设 - 转换为A=65, B=66 etc
        params.add(debounceCharToInt(_clickDebounceMode.value).toString())
        
        // Param14: 单击防抖时间
        params.add(_clickDebounceTime.value.toString())
        
        // Param15: 滚轮防抖预设 - 转换为A=65, B=66 etc
        params.add(debounceCharToInt(_scrollDebounceMode.value).toString())
        
        // Param16: 滚轮防抖间隔
        params.add(_scrollDebounceTime.value.toString())

        // Param17: 传感器角度
        params.add(_sensorAngle.value.toString())
        
        return params.joinToString(",")
    }


    // 解析 NFC 数据，更新鼠标设置并写入 PC
    fun parseNfcData(nfcData: String) {
        // Needs a selection; otherwise the string is ignored. The flows are written on the
        // caller's thread, and the PC write is launched afterwards.
        if (_selectedDevice.value == null) return
        
        try {
            // Parts are trimmed, and anything past the 17th is ignored. A non-numeric field throws
            // NumberFormatException into the catch below; flows assigned before it keep their new
            // values, and the PC write is skipped.
            val params = nfcData.split(",").map { it.trim() }
            
            if (params.size < 17) {
                Log.e(TAG, "Incomplete NFC data: expected at least 17 parameters")
                return
            }
            
            // Param1: DPI档位
            _currentDPILevel.value = params[0].toInt()
            
            // Param2-7: DPI的X,Y值
            val dpiLevels = mutableListOf<DPILevel>()
            // Level i (0 to 2) reads zero-based fields 1 + 2i and 2 + 2i, so level 3 takes fields
            // 5 and 6 as X and Y.
            for (i in 0 until 3) {
                dpiLevels.add(
                    DPILevel(i + 1, params[1 + i * 2].toInt(), params[2 + i * 2].toInt())
                )
            }
            _dpiLevels.value = dpiLevels
            
            // 更新当前X,Y值
            val currentLevelData = dpiLevels.find { it.level == _currentDPILevel.value }
            // A current level outside 1 to 3 finds no entry and leaves X and Y as they were.
            if (currentLevelData != null) {
                _currentDPIX.value = currentLevelData.x
                _currentDPIY.value = currentLevelData.y
            }
            
            // Param8: 回报率
            _currentPollingRate.value = params[7].toInt()
            
            // Param9: LOD
            _currentLOD.value = when(params[8]) {
                "0" -> 0.7
                "1" -> 1.0
                else -> 2.0  // 包含2和3
            }
            
            // Param10: 睡眠时间
            _sleepTime.value = params[9].toDouble()
            
            // Param11: 角度修正
            _lineCorrection.value = params[10] == "1"
            
            // Param12: 同步引擎
            _msEnabled.value = params[11] == "1"
            
            // Param13: 单击防抖模式
            _clickDebounceMode.value = params[12]
            
            // Param14: 单击防抖时间
            _clickDebounceTime.value = params[13].toInt()
            
            // Param15: 滚轮防抖模式
            _scrollDebounceMode.value = params[14]
            
            // Param16: 滚轮防抖时间
            _scrollDebounceTime.value = params[15].toInt()
            
            // Param17: 处理传感器角度
            _sensorAngle.value = params[16].toInt()
            
            // 调用 writeNfcParamsToPC 来实际发送这些设置到PC
            viewModelScope.launch {
                // The debounce modes now hold the numeric strings as read, such as "65";
                // writeNfcDebounceParams turns them back into letters before sending. The writes
                // run in viewModelScope, so clearing the ViewModel stops the remaining timed
                // writes.
                writeNfcParamsToPC()
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse NFC data: ${e.message}")
        }
    }

    // 将 NFC 参数写入到 PC
    private suspend fun writeNfcParamsToPC() {
        // 立即发送DPI设置
        writeNfcDPIParams()
        
        // 延迟发送回报率设置
        delay(1000)
        // Four commands a second apart, about 3 s in total. Each writer reads the flows and
        // selection at its own turn. A change during the sequence sends the newer value, and a
        // cleared selection makes the remaining steps return without sending.
        writeNfcRateParams()
        
        // 延迟发送防抖设置
        delay(1000)
        writeNfcDebounceParams()
        
        // 延迟发送高级设置
        delay(1000)
        writeNfcAdvancedParams() 
    }

    /**
     * Same message as setDPI, but the levels come from the stored list, however many it holds.
     */
    private fun writeNfcDPIParams() {
        val device = _selectedDevice.value ?: return
        
        // 构建 DPI 数据
        val dpiData = mapOf(
            "x" to _currentDPIX.value,
            "y" to _currentDPIY.value,
            "pid" to device.pid,
            "rfid" to device.rfid,
            "current_level" to _currentDPILevel.value,
            "levels" to _dpiLevels.value.map { level ->
                mapOf(
                    "x" to level.x,
                    "level" to level.level,
                    "y" to level.y
                )
            }
        )
        
        sendMessage(Message(
            type = "command",
            command = "set_dpi",
            data = dpiData
        ))
    }

    /**
     * Unlike setPollingRateAndLOD, this sends command set_polling_rate with rate and lod keys, and
     * its LOD code does not depend on the sensor.
     */
    private fun writeNfcRateParams() {
        val device = _selectedDevice.value ?: return
        
        // 将 LOD 转换为编码值
        val lodValue = when(_currentLOD.value) {
            0.7 -> 0
            1.0 -> 1
            else -> 2  // 2.0 for any other value including 3.0
        }
        
        sendMessage(Message(
            type = "command",
            command = "set_polling_rate",
            data = mapOf(
                "rfid" to device.rfid,
                "pid" to device.pid,
                "rate" to _currentPollingRate.value,
                "lod" to lodValue
            )
        ))
    }

    private fun writeNfcDebounceParams() {
        val device = _selectedDevice.value ?: return
        
        // 转换 ASCII 值为字符 A-D (65-68, as composeNfcData wrote them); 字母保持不变
        val clickDebounceMode = _clickDebounceMode.value.toIntOrNull()?.let { intToDebounceChar(it) } ?: _clickDebounceMode.value
        val scrollDebounceMode = _scrollDebounceMode.value.toIntOrNull()?.let { intToDebounceChar(it) } ?: _scrollDebounceMode.value
        
        // A stored "66" goes out as "B" and "70" as "A", through intToDebounceChar's default. A
        // letter such as "C" is sent unchanged.
        sendMessage(Message(
            type = "command",
            command = "set_debounce",
            data = mapOf(
                "rfid" to device.rfid,
                "pid" to device.pid,
                "click_debounce" to mapOf(
                    "mode" to clickDebounceMode,
                    "time" to _clickDebounceTime.value
                ),
                "scroll_debounce" to mapOf(
                    "mode" to scrollDebounceMode,
                    "time" to _scrollDebounceTime.value
                )
            )
        ))
    }

    private fun writeNfcAdvancedParams() {
        // sleep_time is truncated, so 10.9 goes out as 10. Otherwise the message carries the same
        // fields as setAdvancedSettings.
        val device = _selectedDevice.value ?: return
        sendMessage(Message(
            type = "command",
            command = "set_advanced",
            data = mapOf(
                "line_correction" to _lineCorrection.value,
                "sleep_time" to _sleepTime.value.toInt(),
                "pid" to device.pid,
                "rfid" to device.rfid,
                "ms_enabled" to _msEnabled.value,
                "vid" to device.vid,
                "sensor_angle" to _sensorAngle.value
            )
        ))
    }

    // 获取当前选中设备，未选中时抛出异常
    fun getSelectedDevice(): MouseDevice {
        // Throws a plain Exception when nothing is selected, so callers must catch it.
        return _selectedDevice.value ?: throw Exception("没有选中的设备")
    }

    // 直接发送 dpi 命令和数据
    fun setDpiParams(command: String, params: Map<String, Any>) {
        // These four setters build the same command message, so only the command string and params
        // decide what the PC does. Like every sendMessage call, they are dropped while
        // disconnected.
        sendMessage(Message(
            type = "command",
            command = command,
            data = params
        ))
    }

    // 直接发送回报率命令和数据
    fun setPollingRateParams(command: String, params: Map<String, Any>) {
        sendMessage(Message(
            type = "command",
            command = command,
            data = params
        ))
    }

    // 直接发送防抖命令和数据
    fun setDebounceParams(command: String, params: Map<String, Any>) {
        sendMessage(Message(
            type = "command",
            command = command,
            data = params
        ))
    }

    // 直接发送高级设置命令和数据
    fun setAdvancedParams(command: String, params: Map<String, Any>) {
        sendMessage(Message(
            type = "command",
            command = command,
            data = params
        ))
    }

    // 初始连接状态
    private var isInitialConnection = true
    /**
     * After a failed first attempt, these flags make connect and handleConnectionFailure refuse
     * all work, and only resetInitialConnectionState clears them again. A successful connect
     * clears both, and isInitialConnection stays false afterwards unless reset.
     */
    private var initialConnectionFailed = false  // 跟踪首次连接是否已失败

    // 统一处理二维码返回的配置数据
    fun updateMouseConfig(config: MouseConfig) {
        // 更新所有相关的 StateFlow
        _currentDPIX.value = config.dpi.x
        // Loads settings from a QR config into the flows only; nothing is sent to the PC. The DPI
        // goes to both X and Y, while the level list and current level stay as they were.
        _currentDPIY.value = config.dpi.y
        _currentPollingRate.value = config.pollingRate
        // Here 3 decodes to 3.0 mm, a value handleDeviceInfoResponse never produces; 0 is 0.7, 1
        // is 1.0, and any other code is 2.0.
        _currentLOD.value = config.lod.let { 
            Log.d(TAG, "LOD DEBUG - Start updating LOD, input value: $it")
            val lodValue = when(it) {
                0 -> 0.7
                1 -> 1.0
                3 -> 3.0  // 3mm 情况
                else -> 2.0
            }
            Log.d(TAG, "LOD DEBUG - Final set value: ${lodValue}mm")
            lodValue
        }
        _sleepTime.value = config.sleepTime.toDouble()
        _lineCorrection.value = config.lineCorrection
        _msEnabled.value = config.msEnabled
        _sensorAngle.value = config.sensorAngle
        
        // 更新防抖设置
        _clickDebounceMode.value = config.clickDebounce["mode"].toString()
        // A missing mode becomes the string "null" through toString. A missing or non-Int time
        // makes the cast throw, uncaught here, after the flows above have already been updated.
        _clickDebounceTime.value = (config.clickDebounce["time"] as Int)
        _scrollDebounceMode.value = config.scrollDebounce["mode"].toString()
        _scrollDebounceTime.value = (config.scrollDebounce["time"] as Int)
    }

    // 重置连接状态
    fun resetInitialConnectionState() {
        // Rearms the initial-connection path and the attempt budget. Call it before connect with a
        // new address, since connect checks these flags before anything else.
        isInitialConnection = true
        initialConnectionFailed = false
        reconnectAttempts = 0
        Log.d(TAG, "Reset connection state for new QR code connection")
    }
}
