/*
 * Groups current, per-axis current values, valid_levels and a list of DPILevel entries.
 */
package com.example.pc_mouse.network

data class DPIInfo(
    val current: Int,
    val current_x: Int,
    val current_y: Int,
    val valid_levels: Int,
    val levels: List<DPILevel>
)
