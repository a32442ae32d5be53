/*
 * STAND-IN for the PC side, a host this project does not have: the program on the PC that the
 * phone app talks to, and the mice that program drives. It is not that program. It listens on
 * 127.0.0.1, reads one JSON object a line, answers heartbeat, dev_list_req and dev_info_req, and
 * applies every command the app sends to one of its two in-memory mice, so that a later
 * dev_info_req shows the change. It logs each message it receives on one line.
 *
 * Start: mvn -B -q test-compile exec:exec@pc-side -Dport=5555 (prints the QR text to scan).
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class PcSideStandIn(port: Int = 0) {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val clients = CopyOnWriteArrayList<Socket>()
    private val gson = Gson()

    val port: Int get() = server.localPort

    /** How many links the app has opened. */
    val links = AtomicInteger()

    /** How many links are open now. */
    val openLinks: Int get() = clients.size

    /** Every message received, in order. */
    val received = CopyOnWriteArrayList<JsonObject>()

    /** The mice, each held as the device object of its dev_info_resp. */
    val mice: List<JsonObject> = listOf(
        newMouse("0x5001", "RF8K01", "Stand-in Mouse 8K", "3950", "wireless", "1.0.3", 80, false),
        newMouse("0x5002", "RF4K02", "Stand-in Mouse 4K", "3395", "wired", "1.1.0", 55, true)
    )
    private val factoryDefaults = mice.map { it.deepCopy() }

    /** The text of the QR code that points the app at this stand-in. */
    val qrText: String get() = """{"ip":"127.0.0.1","port":$port}"""

    fun start(): PcSideStandIn {
        thread(isDaemon = true, name = "pc-side-accept") {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (e: Exception) { break }
                clients.add(client)
                links.incrementAndGet()
                thread(isDaemon = true, name = "pc-side-client") { serve(client) }
            }
        }
        return this
    }

    /** Ends every open link, as a PC program that stops or crashes would. */
    fun dropClients() {
        clients.forEach { runCatching { it.close() } }
        clients.clear()
    }

    fun close() {
        server.close()
        dropClients()
    }

    fun mouse(rfid: String): JsonObject = mice.first { it["rfid"].asString == rfid }

    /** The received commands of one name, in either of the app's two shapes, as (command, params). */
    fun commands(name: String): List<JsonObject> = received.mapNotNull { commandOf(it) }
        .filter { it.first == name }.map { it.second }

    private fun serve(client: Socket) {
        val writer = client.getOutputStream().bufferedWriter()
        try {
            client.getInputStream().bufferedReader().forEachLine { line ->
                println("pc-side <- $line")
                val message = JsonParser.parseString(line).asJsonObject
                received.add(message)
                answer(message)?.let {
                    synchronized(writer) {
                        writer.write(gson.toJson(it) + "\n")
                        writer.flush()
                    }
                }
            }
        } catch (e: Exception) {
            println("pc-side: link ended: ${e.message}")
        } finally {
            clients.remove(client)
            runCatching { client.close() }
        }
    }

    private fun answer(message: JsonObject): JsonObject? = when (message["type"]?.asString) {
        "heartbeat" -> reply("heartbeat_response") {
            add("data", JsonObject().apply { addProperty("timestamp", System.currentTimeMillis() / 1000.0) })
        }
        "dev_list_req" -> reply("dev_list_resp") {
            add("devices", JsonArray().apply {
                mice.forEach { mouse ->
                    add(JsonObject().apply {
                        listOf("pid", "rfid", "name", "vid", "status", "connection_mode").forEach { add(it, mouse[it]) }
                    })
                }
            })
        }
        "dev_info_req" -> {
            val mouse = find(message)
            if (mouse == null) reply("dev_info_resp", "error") {} else reply("dev_info_resp") { add("device", mouse.deepCopy()) }
        }
        "command" -> {
            commandOf(message)?.let { (command, params) -> apply(command, params) }
            null
        }
        else -> null
    }

    private fun reply(type: String, status: String = "success", fill: JsonObject.() -> Unit) = JsonObject().apply {
        addProperty("type", type)
        addProperty("status", status)
        fill()
    }

    // {command, data} at the top, or data = {command, params}
    private fun commandOf(message: JsonObject): Pair<String, JsonObject>? {
        if (message["type"]?.asString != "command") return null
        val data = message["data"]?.asJsonObject ?: JsonObject()
        message["command"]?.let { return it.asString to data }
        val command = data["command"]?.asString ?: return null
        return command to (data["params"]?.asJsonObject ?: JsonObject())
    }

    private fun find(params: JsonObject): JsonObject? =
        mice.firstOrNull { it["rfid"] == params["rfid"] && it["pid"] == params["pid"] }

    private fun apply(command: String, p: JsonObject) {
        val mouse = find(p) ?: return
        synchronized(mouse) {
            when (command) {
                "set_dpi" -> mouse["dpi"].asJsonObject.apply {
                    add("current", p["current_level"])
                    add("current_x", p["x"])
                    add("current_y", p["y"])
                    add("levels", p["levels"])
                    addProperty("valid_levels", p["levels"].asJsonArray.size())
                }
                "set_polling_rate_lod" -> {
                    mouse.add("polling_rate", p["polling_rate"])
                    mouse.add("lift_off", p["lift_off"])
                }
                "set_polling_rate" -> {
                    mouse.add("polling_rate", p["rate"])
                    mouse.add("lift_off", p["lod"])
                }
                "set_debounce" -> {
                    mouse.add("click_debounce", p["click_debounce"])
                    mouse.add("scroll_debounce", p["scroll_debounce"])
                }
                "set_advanced" -> {
                    mouse.add("sleep_time", p["sleep_time"])
                    mouse.addProperty("angle_snap", if (p["line_correction"].asBoolean) 1 else 0)
                    mouse.add("motion_sync", p["ms_enabled"])
                    mouse.add("sensor_angle", p["sensor_angle"])
                }
                "factory_reset" -> {
                    val defaults = factoryDefaults[mice.indexOf(mouse)]
                    defaults.keySet().forEach { mouse.add(it, defaults[it].deepCopy()) }
                }
                "disconnect_device" -> mouse.addProperty("status", "offline")
                else -> println("pc-side: unknown command $command")
            }
        }
    }

    private fun newMouse(
        pid: String, rfid: String, name: String, sensor: String, mode: String, firmware: String, battery: Int, charging: Boolean
    ): JsonObject = JsonParser.parseString(
        """{"vid":"0x33E4","pid":"$pid","rfid":"$rfid","name":"$name","status":"connected",
        "firmware_version":"$firmware","receiver_version":"2.0.1","connection_mode":"$mode",
        "sensor":"$sensor","battery":{"level":$battery,"charging":$charging},
        "dpi":{"current":1,"current_x":800,"current_y":800,"valid_levels":3,
          "levels":[{"level":1,"x":800,"y":800},{"level":2,"x":1600,"y":1600},{"level":3,"x":3200,"y":3200}]},
        "polling_rate":1000,"lift_off":1,"sleep_time":10,"angle_snap":0,"motion_sync":false,
        "click_debounce":{"mode":"A","time":2},"scroll_debounce":{"mode":"A","time":8},"sensor_angle":0}"""
    ).asJsonObject
}

fun main(args: Array<String>) {
    val standIn = PcSideStandIn(args.firstOrNull()?.toIntOrNull() ?: 0).start()
    println("PC-side stand-in listening on 127.0.0.1:${standIn.port}")
    println("QR text: ${standIn.qrText}")
    Thread.currentThread().join()
}
