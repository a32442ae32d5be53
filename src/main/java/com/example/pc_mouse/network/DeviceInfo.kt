package com.example.pc_mouse.network

// Device Info Models
data class DeviceInfo(
    val vid: String,
    val pid: String,
    val rfid: String,
    val name: String,
    val firmware_version: String,
    val connection_mode: String,
    val sensor: String,
    val battery: Battery,
    val dpi: DPIInfo,
    val polling_rate: Int,
    val lift_off: Int,
    val sleep_time: Int,
    val angle_snap: Int,
    val motion_sync: Boolean,
    val click_debounce: Debounce,
    val scroll_debounce: Debounce,
    val receiver_version: String? = null,
    val sensor_angle: Int = 0
)
