/*
 * Device record where only id, pid, rfid and name must be given; every other field has a default.
 */
package com.example.pc_mouse.model

data class MouseDevice(
    val id: String,
    val pid: String,
    val rfid: String,
    val name: String,
    val vid: String = "",
    val status: String = "connected",
    val connectionMode: String = "wireless",
    val firmwareVersion: String = "",
    val receiverVersion: String = "--"
) {
    /**
     * This enum is separate from the string status field, which defaults to "connected".
     */
    enum class MouseStatus {
        ONLINE, OFFLINE, UNKNOWN
    }
}
