/*
 * Immutable holder for separate x and y values, the current level and a list of string-keyed
 * integer maps for the levels.
 */
package com.example.pc_mouse.model

data class DpiConfig(
    val x: Int,
    val y: Int,
    val currentLevel: Int,
    val levels: List<Map<String, Int>>
)
