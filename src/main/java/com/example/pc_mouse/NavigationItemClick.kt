package com.example.pc_mouse

import androidx.compose.runtime.MutableState
import com.example.pc_mouse.model.NavigationItem

/**
 * Usable wherever a plain () -> Unit is expected; sets the shared screen state to the item's route.
 */
class NavigationItemClick(
    private val item: NavigationItem,
    private val currentScreen: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = item.route
    }
}
