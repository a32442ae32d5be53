/*
 * Drives the Advanced tab from the UI against the PC-side process started by AppWithPcTest. Each
 * test connects, selects the mouse and opens Advanced. It then checks both the commands that the
 * PC side received and the values that the mouse record and the NetworkService end up with. The
 * tests cover applying all four settings, a confirmed factory reset, and a cancelled one.
 */
package com.example.pc_mouse

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AdvancedTest : AppWithPcTest() {

    /**
     * Read again on each use, so assertions see the PC side's current record.
     */
    private val mouse get() = pc.mouse("RF8K01")

    @Test
    fun allFourValuesAreAppliedAndReadBack() {
        rule.selectMouse(pc, "Stand-in Mouse 8K", "Advanced")
        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // Sliders are found by order: the first is sleep time and the second is sensor angle, as
        // the assertion below checks.
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(-12f) }
        // The two toggles are set on; they reach the mouse as angle_snap 1 and motion_sync true.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onNodeWithText("Apply Settings").performClick()
        // The button is missing while the apply is in progress, so its absence shows that the
        // apply started.
        rule.onNodeWithText("Apply Settings").assertDoesNotExist() // the spinner meanwhile
        rule.await(5_000) { pc.commands("set_advanced").isNotEmpty() }
        assertEquals(listOf(30, 1, -12), listOf("sleep_time", "angle_snap", "sensor_angle").map { mouse[it].asInt })
        assertTrue(mouse["motion_sync"].asBoolean)
        // A later device info shows them: Home and back to Advanced asks for it again
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("Advanced").performClick()
        val service = rule.activity.networkService
        rule.await(5_000) { service.sensorAngle.value == -12 }
        // lineCorrection follows angle_snap and msEnabled follows motion_sync.
        assertEquals(listOf(30.0, true, true), listOf(service.sleepTime.value, service.lineCorrection.value, service.msEnabled.value))
    }

    @Test
    fun aConfirmedResetReturnsTheMouseToItsDefaultsAndClearsTheList() {
        // Set away from its default first, so the 10 read back after the reset shows that the
        // reset happened.
        mouse.addProperty("sleep_time", 45)
        rule.selectMouse(pc, "Stand-in Mouse 8K", "Advanced")
        rule.onNodeWithText("Factory Reset").performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.await(5_000) { pc.commands("disconnect_device").isNotEmpty() }
        // Exactly these two commands, in this order: a reset, then the disconnect that follows it.
        assertEquals(listOf("factory_reset", "disconnect_device"), pc.received.mapNotNull { it["command"]?.asString })
        assertEquals(10, mouse["sleep_time"].asInt)
        val service = rule.activity.networkService
        rule.await(5_000) { service.selectedDevice.value == null && service.connectedMice.value.isEmpty() }
    }

    @Test
    fun aCancelledResetSendsNothing() {
        rule.selectMouse(pc, "Stand-in Mouse 8K", "Advanced")
        rule.onNodeWithText("Factory Reset").performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Confirm").assertDoesNotExist()
        // Waits real time, then lets the looper finish, so any late command would be seen before
        // the check.
        Thread.sleep(2_000)
        rule.waitForIdle()
        assertTrue(pc.received.none { it["type"].asString == "command" })
    }
}
