package com.example.pc_mouse.model

/**
 * A navigation entry pairing a label, an icon string and a route with its selected flag.
 */
data class NavigationItem(
    val label: String,
    val icon: String,
    val route: String,
    val selected: Boolean
)
