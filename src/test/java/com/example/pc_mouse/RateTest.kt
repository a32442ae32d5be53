/*
 * Checks the Rate screen against both mice. The 8K mouse offers 8000 Hz and the 4K mouse stops at
 * 4000 Hz. The picked rate and lift-off distance reach pc through set_polling_rate_lod and come
 * back in currentPollingRate and currentLOD.
 */
package com.example.pc_mouse

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Test

class RateTest : AppWithPcTest() {

    /**
     * The slider is the only node with a SetProgress action, and 1f moves it to its top end, the
     * highest rate the mouse allows.
     */
    private fun slideRateTo(position: Float) = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        .performSemanticsAction(SemanticsActions.SetProgress) { it(position) }

    // Apply, then wait for the device info that the screen reads back
    private fun applyAndReadBack(expectedRate: Int) {
        rule.onNodeWithText("Apply Polling Rate").performClick()
        // set_polling_rate_lod stores polling_rate and lift_off on the mouse; waiting on
        // currentPollingRate afterwards confirms the read-back.
        rule.await(5_000) { pc.commands("set_polling_rate_lod").isNotEmpty() }
        rule.await(5_000) { rule.activity.networkService.currentPollingRate.value == expectedRate }
    }

    @Test
    fun eightKMouseTakes8000HzAndPoint7Millimetres() {
        rule.selectMouse(pc, "Stand-in Mouse 8K", "Rate")
        slideRateTo(1f)
        rule.onAllNodesWithText("8000Hz").assertCountEquals(2) // the picked rate and its button
        rule.onNodeWithText("0.7mm").performClick()
        rule.onAllNodesWithText("0.7mm").assertCountEquals(2) // the picked LOD and its button
        applyAndReadBack(8000)
        // The 0.7mm choice is expected to go out as lift_off 0.
        assertEquals(8000, pc.mouse("RF8K01")["polling_rate"].asInt)
        assertEquals(0, pc.mouse("RF8K01")["lift_off"].asInt)
        assertEquals(8000, rule.activity.networkService.currentPollingRate.value)
        assertEquals(0.7, rule.activity.networkService.currentLOD.value, 0.0)
    }

    @Test
    fun fourKMouseStopsAt4000HzAndItsOneMillimetreReadsBackAsOne() {
        // RF4K02 starts with lift_off 1. Setting 2 first means a 1 after apply must come from the
        // 1.0mm choice.
        pc.mouse("RF4K02").addProperty("lift_off", 2)
        rule.selectMouse(pc, "Stand-in Mouse 4K", "Rate")
        // Checked before the slider moves, so no 8000Hz label exists at all for this mouse.
        rule.onNodeWithText("8000Hz").assertDoesNotExist()
        slideRateTo(1f)
        rule.onAllNodesWithText("4000Hz").assertCountEquals(2)
        rule.onNodeWithText("1.0mm").performClick()
        applyAndReadBack(4000)
        assertEquals(4000, pc.mouse("RF4K02")["polling_rate"].asInt)
        assertEquals(1, pc.mouse("RF4K02")["lift_off"].asInt)
        assertEquals(1.0, rule.activity.networkService.currentLOD.value, 0.0)
    }
}
