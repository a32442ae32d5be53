/*
 * Checks that MainActivity opens on its home screen with no PC connected and that each tab shows
 * its own screen's heading.
 */
package com.example.pc_mouse

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun eachTabShowsItsScreen() {
        rule.onNodeWithText("PC Mouse").assertExists()
        // Each tab click is followed by a text that only its screen carries. Home comes last to
        // show that the device list returns.
        rule.onNodeWithText("DPI").performClick()
        rule.onNodeWithText("DPI Settings").assertExists()
        rule.onNodeWithText("Rate").performClick()
        rule.onNodeWithText("Current Polling Rate").assertExists()
        rule.onNodeWithText("Debounce").performClick()
        rule.onNodeWithText("DEBOUNCE SETTINGS").assertExists()
        rule.onNodeWithText("Advanced").performClick()
        rule.onNodeWithText("ADVANCED SETTINGS").assertExists()
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("DEVICE LIST").assertExists()
    }
}
