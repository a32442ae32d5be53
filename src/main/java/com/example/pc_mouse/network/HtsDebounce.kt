/*
 * Holds three required integer fields, DC_Aft, Up_Bef and Up_Aft, without defaults.
 */
package com.example.pc_mouse.network

data class HtsDebounce(
    val DC_Aft: Int,
    val Up_Bef: Int,
    val Up_Aft: Int
)
