/*
 * Lists the four states a connection can be in.
 */
package com.example.pc_mouse.model

enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    FAILED
}
