/*
 * Callable object that switches the current screen state to "home".
 */
package com.example.pc_mouse

import androidx.compose.runtime.MutableState

class HomeNavigationAction3(private val currentScreen: MutableState<String>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "home"
    }
}
