/*
 * Models one network message: type is required, and every other field defaults to null, so each
 * message fills in only what it needs.
 */
package com.example.pc_mouse.network

data class Message(
    val type: String,
    val command: String? = null,
    val params: Map<String, Any>? = null,
    val rfid: String? = null,
    val pid: String? = null,
    val crc: String? = null,
    val status: String? = null,
    val device: DeviceInfo? = null,
    val data: Map<String, Any>? = null,
    val devices: List<Map<String, Any>>? = null,
    val version: String? = null
)
