package com.example.pc_mouse

import androidx.compose.runtime.staticCompositionLocalOf
import com.example.pc_mouse.network.NetworkService

/**
 * The activity's NetworkService, provided by MainActivityContent.
 */
val LocalNetworkService = staticCompositionLocalOf<NetworkService> {
    error("No NetworkService provided")
}
