package com.example.pc_mouse

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.pc_mouse.model.ConnectionState
import com.example.pc_mouse.model.Message
import com.example.pc_mouse.network.NetworkConnection
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.PcSideStandIn

@RunWith(AndroidJUnit4::class)
class NetworkConnectionTest {
    /**
     * Port 0 lets the system pick a free port, which is read back through pc.port.
     */
    private val pc = PcSideStandIn().start()
    private val connection = NetworkConnection()
    private val lines = CopyOnWriteArrayList<String>()

    @After
    fun stop() {
        // The connection is torn down before pc closes. The final idle then runs whatever either
        // of them left on the main looper.
        connection.onDestroy()
        pc.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Real time passes while the main looper runs what the connection hands it
    private fun during(millis: Long, until: () -> Boolean = { false }) {
        // Each pass moves the looper clock 20 ms and sleeps 20 ms, so looper time keeps pace with
        // the real time the socket threads see. until is checked before each pass so the wait can
        // end early.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end && !until()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun connect() {
        // connect is a suspend call that returns whether the link opened, and the callback is
        // registered only after it succeeds.
        assertTrue(runBlocking { connection.connect("127.0.0.1", pc.port) })
        connection.startReceiving { lines.add(it) }
    }

    // One request on the current link, and its one reply handed to the caller
    private fun assertTheDeviceListReachesTheCaller() {
        connection.sendMessage(Message("dev_list_req"))
        during(5_000) { lines.isNotEmpty() }
        // single() fails on zero lines or on two, so the request must yield exactly one reply to
        // the caller.
        assertTrue(lines.single().contains("\"dev_list_resp\""))
    }

    @Test
    fun theLinkOutlivesTheHeartbeatTimeoutAndMessagesReachTheCaller() {
        connect()
        // 17 s pass with the looper running. Heartbeat replies must be consumed inside the
        // connection and never handed to the caller.
        during(17_000)
        assertEquals(ConnectionState.CONNECTED, connection.connectionState.value)
        assertEquals(1, pc.links.get())
        assertTrue(lines.none { it.contains("heartbeat_response") })
        assertTheDeviceListReachesTheCaller()
    }

    @Test
    fun connectingAgainWhileTheOldReaderHandsOnALineKeepsTheNewLink() {
        connect()
        connection.sendMessage(Message("dev_list_req"))
        Thread.sleep(500) // the old reader's line waits for the main looper, which is not run here
        // The second connect replaces the first link while the old reader still holds a reply. Two
        // links at pc confirm that a fresh socket was opened.
        connect()
        during(3_000)
        assertEquals(ConnectionState.CONNECTED, connection.connectionState.value)
        assertEquals(2, pc.links.get())
        // Drops anything the old reader handed on, so the check below counts only the reply on the
        // new link.
        lines.clear()
        assertTheDeviceListReachesTheCaller()
    }

    @Test
    fun aDroppedLinkIsReconnectedAndADisconnectStaysEnded() {
        connect()
        // The stand-in has taken the link it is to drop, and the link's first heartbeat is out
        during(5_000) { pc.received.any { it["type"].asString == "heartbeat" } }
        // Closing the server-side sockets ends the link without any message, so the connection
        // must notice this and open a second link itself.
        pc.dropClients()
        during(10_000) { pc.links.get() == 2 && connection.connectionState.value == ConnectionState.CONNECTED }
        assertEquals(ConnectionState.CONNECTED, connection.connectionState.value)
        assertEquals(2, pc.links.get())
        assertTheDeviceListReachesTheCaller()
        // After an explicit disconnect, links stays at 2 for five seconds, meaning no reconnect
        // follows.
        connection.disconnect()
        during(5_000)
        assertEquals(2, pc.links.get())
        assertEquals(ConnectionState.DISCONNECTED, connection.connectionState.value)
    }
}
