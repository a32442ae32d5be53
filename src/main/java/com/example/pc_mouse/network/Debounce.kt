/*
 * Holds a debounce setting as a mode string and an integer time.
 */
package com.example.pc_mouse.network

data class Debounce(
    val mode: String,
    val time: Int,
)
