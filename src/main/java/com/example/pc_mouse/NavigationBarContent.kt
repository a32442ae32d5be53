/*
 * Builds a navigation bar's items inside a caller-supplied RowScope, using a shared
 * MutableState<String> that holds the current screen key. Each item's selected flag compares that
 * state with its key, so a write to the state elsewhere recomposes the bar with the new highlight.
 */
package com.example.pc_mouse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.example.pc_mouse.model.NavigationItem

class NavigationBarContent(
    private val currentScreen: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // An exact string match decides selection, so a state value outside these five keys, such
        // as "settings", leaves every item unselected.
        val navigationItems = listOf(
            NavigationItem("Home", "home", "home", currentScreen.value == "home"),
            NavigationItem("DPI", "dpi", "dpi", currentScreen.value == "dpi"),
            NavigationItem("Rate", "rate", "rate", currentScreen.value == "rate"),
            NavigationItem("Debounce", "debounce", "debounce", currentScreen.value == "debounce"),
            NavigationItem("Advanced", "advanced", "advanced", currentScreen.value == "advanced")
        )

        // The remembered click handler is rebuilt whenever the item compares unequal to the
        // previous one, for example after its selected flag flips.
        navigationItems.forEach { item ->
            scope.NavigationBarItem(
                selected = item.selected,
                onClick = remember(currentScreen, item) { NavigationItemClick(item, currentScreen) },
                icon = { NavigationItemIcon(item) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Color(0xFF2196F3),
                    selectedTextColor = Color(0xFF2196F3),
                    indicatorColor = Color.Transparent,
                    unselectedIconColor = Color.Gray,
                    unselectedTextColor = Color.Gray
                )
            )
        }
    }
}
