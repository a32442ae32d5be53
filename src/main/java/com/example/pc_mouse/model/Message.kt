/*
 * A typed message whose optional data map defaults to null when it is not given.
 */
package com.example.pc_mouse.model

data class Message(
    val type: String,
    val data: Map<String, Any>? = null
)
