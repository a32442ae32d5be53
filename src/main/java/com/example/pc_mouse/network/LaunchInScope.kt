/*
 * Runs the block inline in the caller's coroutine, launching nothing new.
 */
package com.example.pc_mouse.network

internal suspend fun NetworkService.launchInScope(block: suspend () -> Unit) {
    block()
}
