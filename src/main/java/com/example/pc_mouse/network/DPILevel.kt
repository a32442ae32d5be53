/*
 * Pairs a level number with its separate x and y values.
 */
package com.example.pc_mouse.network

data class DPILevel(
    val level: Int,
    val x: Int,
    val y: Int
)
