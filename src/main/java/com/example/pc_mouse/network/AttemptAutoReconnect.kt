/*
 * Extension on NetworkService; its body is empty, so calls change nothing.
 */
package com.example.pc_mouse.network

internal fun NetworkService.attemptAutoReconnect() {
}
