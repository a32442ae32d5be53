/*
 * Keeps one TCP socket to a server that trades newline-delimited JSON Message objects, and
 * publishes the link's state as a StateFlow. connect opens the socket, sends client_connect and
 * starts a heartbeat sender and a timeout watchdog; startReceiving reads lines and routes them
 * through handleMessage. A failed send, a lost read, a heartbeat timeout or a connection_lost
 * message ends in handleDisconnect, which tears down through disconnect and starts an
 * auto-reconnect loop to lastConnection. The reader and heartbeat loops remember the socket they
 * began with and stop once it is replaced. Because disconnect cancels the reconnect job, that job
 * runs connect as NonCancellable.
 */
package com.example.pc_mouse.network

import android.util.Log
import com.example.pc_mouse.model.ConnectionState
import com.example.pc_mouse.model.Message
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class NetworkConnection {
    private var socket: Socket? = null
    private val _connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()
    private val gson = Gson()
    /**
     * Stops a second reader loop from starting; cleared by stopReceiving or by the loop's own exit
     * while its socket is still current.
     */
    private var isReceiving = false
    /**
     * Kept so a successful auto-reconnect can restart receiving with the same callback.
     */
    private var receiver: ((String) -> Unit)? = null

    /**
     * Set only after the TCP connect succeeds and never cleared here, so auto-reconnect always
     * targets the last address that accepted a connection.
     */
    var lastConnection: Pair<String, Int>? = null
        private set
    private var reconnectAttempts = 0
    private var lastReconnectTime = 0L

    private var heartbeatCheckJob: Job? = null
    /**
     * Zero turns the watchdog check off; otherwise it holds the time of the heartbeat start or of
     * the last heartbeat_response.
     */
    private var lastHeartbeatTime = 0L
    /**
     * Longer than heartbeatInterval, so a response every 9000 ms keeps the watchdog quiet, while
     * going without any for more than 15000 ms trips it.
     */
    private val heartbeatTimeout = 15000L

    private val heartbeatInterval = 9000L
    private var isHeartbeatRunning = false

    companion object {
        /**
         * Per reconnect run: setupAutoReconnect resets the counter each time it starts.
         */
        private const val MAX_RECONNECT_ATTEMPTS = 3
        private const val RECONNECT_INTERVAL = 3000L
    }

    /**
     * Read again on each access, so with no socket the write and flush in sendMessage do nothing
     * and throw nothing.
     */
    private val outputStream get() = socket?.getOutputStream()
    private val inputStream get() = socket?.getInputStream()
    private var autoReconnectJob: Job? = null

    /**
     * Returns true only once the socket is open, client_connect is written and the heartbeat has
     * started; any failure sets FAILED and returns false.
     */
    suspend fun connect(ip: String, port: Int): Boolean = withContext(Dispatchers.IO) {
        try {
            _connectionState.value = ConnectionState.CONNECTING
            // Closes any earlier socket, stops its loops and cancels a running reconnect job
            // before the new socket replaces it.
            disconnect()

            socket = Socket()
            // Waits at most 5000 ms; a refused or timed-out connect throws and is caught below.
            socket?.connect(InetSocketAddress(ip, port), 5000)
            // Recorded before the handshake, so if client_connect fails, the auto-reconnect
            // started by sendMessage already has this address.
            lastConnection = ip to port

            // sendMessage never throws; a write failure is handled inside it by tearing the
            // connection down, and then this connect fails.
            sendMessage(
                Message(
                    type = "client_connect",
                    data = mapOf(
                        "device" to "android",
                        "timestamp" to System.currentTimeMillis()
                    )
                )
            )
            if (!isConnected()) throw IOException("client_connect could not be sent")
            startHeartbeat()
            Log.d("NetworkConnection", "Connected to $ip:$port")
            _connectionState.value = ConnectionState.CONNECTED
            // Resets the counter, so a later lost link gets a full set of tries.
            reconnectAttempts = 0
            true
        } catch (e: Exception) {
            Log.e("NetworkConnection", "Connection failed: ${e.message}")
            _connectionState.value = ConnectionState.FAILED
            false
        }
    }

    /**
     * Makes up to three tries at least RECONNECT_INTERVAL apart; the loop ends early on success,
     * because connect cancels this job.
     */
    private fun setupAutoReconnect() {
        autoReconnectJob?.cancel()
        autoReconnectJob = CoroutineScope(Dispatchers.IO).launch {
            reconnectAttempts = 0
            while (isActive && !isConnected() &&
                lastConnection != null &&
                reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {

                val now = System.currentTimeMillis()
                if (now - lastReconnectTime >= RECONNECT_INTERVAL) {
                    val (ip, port) = lastConnection!!
                    try {
                        reconnectAttempts++
                        lastReconnectTime = now
                        Log.d("NetworkConnection", "Auto reconnect attempt #$reconnectAttempts")
                        // connect() cancels this job through disconnect(), so it runs to its end
                        // here; the new link then gets the lost link's receiver again.
                        if (withContext(NonCancellable) { connect(ip, port) }) receiver?.let { startReceiving(it) }
                    } catch (e: Exception) {
                        Log.e("NetworkConnection", "Auto reconnect attempt #$reconnectAttempts failed", e)
                    }
                }
                delay(RECONNECT_INTERVAL)
            }

            // A successful connect resets reconnectAttempts to 0, so FAILED is set here only after
            // three failed tries in a row.
            if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
                Log.d("NetworkConnection", "Max auto reconnection attempts reached")
                _connectionState.value = ConnectionState.FAILED
            }
        }
    }

    /**
     * One JSON object plus a newline per message, matching the readLine framing on the receiving
     * side.
     */
    fun sendMessage(message: Message) {
        try {
            val jsonMessage = gson.toJson(message)
            outputStream?.write((jsonMessage + "\n").toByteArray())
            outputStream?.flush()
        } catch (e: Exception) {
            Log.e("NetworkConnection", "Send message failed: ${e.message}")
            handleDisconnect()
        }
    }

    fun startReceiving(onReceive: (String) -> Unit) {
        // A call while a loop is running is ignored and its callback is not stored.
        if (isReceiving) return

        isReceiving = true
        receiver = onReceive
        // This loop's socket: once connect() replaces it, the old loop stops without touching
        // the new connection or its reader's flag.
        val current = socket
        CoroutineScope(Dispatchers.IO).launch {
            val reader = inputStream?.bufferedReader()
            try {
                while (isConnected() && isReceiving && socket === current) {
                    // Each received line is handled on the main thread; heartbeat responses,
                    // connection_lost and server_status stop in handleMessage, the rest reach
                    // onReceive. The end of the stream is a lost link.
                    val line = reader?.readLine() ?: throw IOException("Connection closed")
                    withContext(Dispatchers.Main) {
                        // Bad JSON makes fromJson throw, which counts as a lost link in the catch
                        // below. onReceive gets the raw line, not the parsed Message.
                        handleMessage(gson.fromJson(line, Message::class.java)) { onReceive(line) }
                    }
                }
            } catch (e: Exception) {
                Log.e("NetworkConnection", "Receive message failed: ${e.message}")
                // Not when disconnect() stopped the loop and closed the socket on purpose
                if (isReceiving && socket === current) handleDisconnect()
            } finally {
                // A loop for a replaced socket leaves the flag alone, because the flag now belongs
                // to the new connection's reader.
                if (socket === current) isReceiving = false
            }
        }
    }

    /**
     * Only types with no case of their own go to onReceive; the three handled types never reach
     * the caller.
     */
    private fun handleMessage(message: Message, onReceive: (Message) -> Unit) {
        when (message.type) {
            "heartbeat_response" -> handleHeartbeatResponse(message)
            "connection_lost" -> handleConnectionLost()
            "server_status" -> handleServerStatus(message)
            else -> {
                onReceive(message)
            }
        }
    }

    private fun handleServerStatus(message: Message) {
        // Only "connected" changes the state; any other status is ignored.
        val status = message.data?.get("status") as? String
        if (status == "connected") {
            _connectionState.value = ConnectionState.CONNECTED
        }
    }

    private fun handleHeartbeatResponse(message: Message) {
        val currentTime = System.currentTimeMillis()
        lastHeartbeatTime = currentTime

        // The server sends seconds. For example, 100.25 received at 100400 ms gives 100400 −
        // 100250 = 150 ms. A value that is not a Double is logged without a round-trip time.
        val serverTimestamp = message.data?.get("timestamp") as? Double
        if (serverTimestamp != null) {
            val roundTripTime = currentTime - (serverTimestamp * 1000).toLong()
            Log.d("NetworkConnection", "Heartbeat response received, round trip time: ${roundTripTime}ms")
        } else {
            Log.d("NetworkConnection", "Heartbeat response received at ${currentTime / 1000.0}")
        }
    }

    private fun handleConnectionLost() {
        handleDisconnect()
    }

    /**
     * Sets DISCONNECTED, tears down, then starts a fresh reconnect run; disconnect has already
     * cancelled any earlier run.
     */
    private fun handleDisconnect() {
        _connectionState.value = ConnectionState.DISCONNECTED
        disconnect()
        // The link was lost, not ended by the caller: try the last address again
        setupAutoReconnect()
    }

    /**
     * Checks once a second, so a timeout is noticed up to about 1000 ms after the 15000 ms limit.
     */
    private fun startHeartbeatCheck() {
        heartbeatCheckJob?.cancel()
        heartbeatCheckJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                delay(1000)
                val now = System.currentTimeMillis()
                if (lastHeartbeatTime > 0 && now - lastHeartbeatTime > heartbeatTimeout) {
                    Log.w("NetworkConnection", "Heartbeat timeout")
                    handleDisconnect()
                }
            }
        }
    }

    private fun startHeartbeat() {
        if (isHeartbeatRunning) return

        isHeartbeatRunning = true
        lastHeartbeatTime = System.currentTimeMillis()
        startHeartbeatCheck()
        Log.d("NetworkConnection", "Starting heartbeat with interval: ${heartbeatInterval}ms and timeout: ${heartbeatTimeout}ms")

        // As in startReceiving: a loop of an earlier socket stops instead of running beside this one
        val current = socket
        CoroutineScope(Dispatchers.IO).launch {
            var lastSendTime = 0L

            try {
                while (isConnected() && isHeartbeatRunning && socket === current) {
                    val currentTime = System.currentTimeMillis()
                    // On the first pass no heartbeat has been sent, so a full interval counts as
                    // elapsed and one is sent at once.
                    val timeSinceLastSend = if (lastSendTime > 0) {
                        currentTime - lastSendTime
                    } else {
                        heartbeatInterval
                    }

                    // Wait out the rest of the interval before sending again
                    if (timeSinceLastSend < heartbeatInterval) {
                        val delayTime = heartbeatInterval - timeSinceLastSend
                        Log.d("NetworkConnection", "Waiting ${delayTime}ms before sending next heartbeat")
                        delay(delayTime)
                        continue
                    }
                    lastSendTime = currentTime
                    val timestamp = currentTime / 1000.0
                    Log.d("NetworkConnection", "Sending heartbeat at ${timestamp}s, " +
                            "time since last: ${timeSinceLastSend}ms")

                    sendMessage(Message(
                        type = "heartbeat",
                        data = mapOf("timestamp" to timestamp)
                    ))

                    // After each send the loop sleeps a full interval, so the next pass usually
                    // finds 9000 ms elapsed and sends again.
                    delay(heartbeatInterval)
                }
            } catch (e: Exception) {
                Log.e("NetworkConnection", "Heartbeat failed: ${e.message}")
                handleDisconnect()
            } finally {
                Log.d("NetworkConnection", "Heartbeat loop stopped")
                // As in startReceiving, the flag is left alone when a newer connection owns it.
                if (socket === current) isHeartbeatRunning = false
            }
        }
    }

    private fun stopHeartbeat() {
        isHeartbeatRunning = false
        heartbeatCheckJob?.cancel()
        // Zero stops the watchdog from firing while no heartbeat is running.
        lastHeartbeatTime = 0
    }

    private fun stopReceiving() {
        isReceiving = false
    }

    /**
     * Flags are cleared before the socket closes, so a reader blocked in readLine sees its
     * exception as a deliberate stop and does not trigger reconnecting. lastConnection is kept.
     */
    fun disconnect() {
        stopHeartbeat()
        stopReceiving()
        autoReconnectJob?.cancel()
        socket?.close()
        socket = null
        _connectionState.value = ConnectionState.DISCONNECTED
    }

    /**
     * Socket.isConnected stays true after close, so isClosed is checked too; neither notices a
     * peer that went away, which readLine and writes reveal instead.
     */
    fun isConnected(): Boolean =
        socket?.isConnected == true && socket?.isClosed == false

    fun onDestroy() {
        disconnect()
        autoReconnectJob?.cancel()
    }
}
