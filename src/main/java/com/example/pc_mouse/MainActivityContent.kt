/*
 * Composes the main screen with the activity's network service, passed directly and also provided
 * to descendants through LocalNetworkService.
 */
package com.example.pc_mouse

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
internal fun MainActivityContent(activity: MainActivity) {
    CompositionLocalProvider(LocalNetworkService provides activity.networkService, content = {
        MainScreen(activity.networkService)
    })
}
