package com.example.pc_mouse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.PcSideStandIn

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** A test of the app from MainActivity, with the PC-side stand-in running on a free port. */
@RunWith(AndroidJUnit4::class)
abstract class AppWithPcTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    protected val pc = PcSideStandIn().start()

    @After
    fun stopPcSide() = pc.close()
}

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

/**
 * Waits for [condition] in real time, running the main looper's work in between (the app's network
 * replies reach the screens through it) and moving the screens' and the looper's clocks on at the
 * same pace, so coroutines' delays pass. (The rule's own waitUntil stalls while a screen's spinner turns.)
 */
fun AppRule.await(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
        mainClock.advanceTimeBy(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** Scans the stand-in's QR code and waits for its two mice. */
fun AppRule.connectTo(pc: PcSideStandIn) {
    scanQr(pc.qrText)
    await(10_000) { activity.networkService.connectedMice.value.size == 2 }
}

/** Connects, taps the named mouse on Home and waits for its device info; then opens [tab]. */
fun AppRule.selectMouse(pc: PcSideStandIn, name: String, tab: String? = null) {
    connectTo(pc)
    onNodeWithText(name).performClick()
    await(10_000) { activity.networkService.sensorModel.value.isNotEmpty() }
    tab?.let { onNodeWithText(it).performClick() }
    waitForIdle()
}

/** Every text on the screen, in the order of the semantics tree. */
fun AppRule.screenTexts(): List<String> =
    onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
