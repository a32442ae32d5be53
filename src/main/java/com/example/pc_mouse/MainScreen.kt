/*
 * Lays out the app's tab bar and the screen of the chosen tab. One remembered string route is
 * shared by the tab bar content and the four detail screens, each of which gets a wrapper around
 * that same state. Changing the value switches the screen on the next recomposition.
 */
package com.example.pc_mouse

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.pc_mouse.network.NetworkService
import ui.screens.AdvancedScreen
import ui.screens.DPISettingsScreen
import ui.screens.DebounceScreen
import ui.screens.HomeScreen
import ui.screens.PollingRateScreen

/**
 * The bottom navigation bar and the screen of the chosen tab; the app opens on Home.
 */
@Composable
fun MainScreen(networkService: NetworkService) {
    val currentScreen = remember { mutableStateOf("home") }
    // Rebuilt only if the state object changes, which remember never does here, so the bar keeps
    // one instance.
    val navigationBarContent = remember(currentScreen) { NavigationBarContent(currentScreen) }
    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = Color.Black) { navigationBarContent(this) }
        },
        containerColor = Color.Black
    ) { paddingValues ->
        Box(modifier = Modifier.padding(paddingValues)) {
            // The when has no else, so a route other than these five leaves the box empty.
            when (currentScreen.value) {
                "home" -> HomeScreen(networkService)
                "dpi" -> DPISettingsScreen(networkService, HomeNavigationAction1(currentScreen))
                "rate" -> PollingRateScreen(networkService, HomeNavigationAction2(currentScreen))
                "debounce" -> DebounceScreen(networkService, HomeNavigationAction3(currentScreen))
                "advanced" -> AdvancedScreen(networkService, HomeNavigationAction4(currentScreen))
            }
        }
    }
}
