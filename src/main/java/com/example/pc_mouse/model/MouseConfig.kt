package com.example.pc_mouse.model

// 鼠标配置数据类
data class MouseConfig(
    val dpi: DpiConfig,
    val pollingRate: Int,
    val lod: Int,
    val clickDebounce: Map<String, Any>,
    val scrollDebounce: Map<String, Any>,
    val lineCorrection: Boolean,
    val sleepTime: Int,
    val msEnabled: Boolean,
    val sensorAngle: Int
)
