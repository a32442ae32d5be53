/*
 * Checks that choosing German relabels every screen at once and that the choice survives a restart
 * of the activity.
 */
package com.example.pc_mouse

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.pc_mouse.utils.LanguageManager
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LanguageTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The manager is one per process; the next test starts in English, as a new process would
    @After
    fun backToEnglish() = LanguageManager.getInstance().setLanguage(LanguageManager.Language.ENGLISH)

    @Test
    fun aChosenLanguageShowsAtOnceOnEveryScreenAndAfterARestart() {
        // The language row's text names the current language, so that label changes with the
        // choice too.
        rule.onNodeWithText("Language: English").performClick()
        rule.onNodeWithText("Deutsch").performClick()
        rule.onNodeWithText("QR-Code scannen").assertExists()
        rule.onNodeWithText("GERÄTELISTE").assertExists()
        rule.onNodeWithText("Sprache: Deutsch").assertExists()
        rule.onNodeWithText("DPI").performClick()
        rule.onNodeWithText("DPI-Einstellungen").assertExists()

        rule.activityRule.scenario.close()
        // The manager is set back to English before the relaunch, so the test expects the
        // relaunched activity to restore the earlier German choice by itself rather than from the
        // manager's state in memory.
        backToEnglish()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("QR-Code scannen").assertExists()
        }
    }
}
