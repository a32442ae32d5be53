/*
 * Holds a battery reading as an integer level plus a charging flag.
 */
package com.example.pc_mouse.network

data class Battery(
    val level: Int,
    val charging: Boolean
)
