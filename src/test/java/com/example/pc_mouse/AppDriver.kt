package com.example.pc_mouse

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Taps "Scan to Connect"; the camera is a device, so the scanner's result is handed back as a
 * scanner hands it: the text under SCAN_RESULT.
 */
fun AppRule.scanQr(text: String) {
    onNodeWithText("Scan to Connect").performClick()
    waitForIdle()
    val shadow = shadowOf(activity)
    val started = shadow.nextStartedActivityForResult
    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
    waitForIdle()
}

/** Every text on the screen, in the order of the semantics tree. */
fun AppRule.screenTexts(): List<String> =
    onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
