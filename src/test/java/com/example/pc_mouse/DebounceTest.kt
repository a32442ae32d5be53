/*
 * Checks that the Debounce screen's mode and DIY choices reach mouse RF8K01 in pc through
 * set_debounce and come back through dev_info_resp. Each test picks values and calls
 * applyAndReadBack. It then compares pc's stored click_debounce and scroll_debounce objects, and
 * the texts the screen shows after the read-back.
 */
package com.example.pc_mouse

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

class DebounceTest : AppWithPcTest() {

    /**
     * Reads one debounce object of RF8K01 as (mode, time). set_debounce replaces these objects
     * whole with the ones the app sent.
     */
    private fun debounce(which: String) = pc.mouse("RF8K01")[which].asJsonObject
        .let { it["mode"].asString to it["time"].asInt }

    // Apply, then wait for the device info that the screen asks for a second later
    private fun applyAndReadBack(expectedClickTime: Int) {
        rule.onNodeWithText("Apply").performClick()
        // Waiting for the command first means the value check below can only pass on a read-back
        // that follows it.
        rule.await(5_000) { pc.commands("set_debounce").isNotEmpty() }
        rule.await(5_000) { rule.activity.networkService.clickDebounceTime.value == expectedClickTime }
        rule.waitForIdle()
    }

    @Test
    fun clickCAndScrollBAreAppliedAndReadBack() {
        rule.selectMouse(pc, "Stand-in Mouse 8K", "Debounce")
        // The click and scroll rows carry the same mode labels; index 0 is taken as the click row
        // and index 1 as the scroll row.
        rule.onAllNodesWithText("C")[0].performClick()
        rule.onAllNodesWithText("B")[1].performClick()
        applyAndReadBack(3)
        assertEquals("C" to 3, debounce("click_debounce"))
        assertEquals("B" to 20, debounce("scroll_debounce"))
        rule.onAllNodesWithText("3ms")[0].assertExists()
        rule.onAllNodesWithText("20ms")[0].assertExists()
    }

    @Test
    fun aDiyClickTimeIsApplied() {
        rule.selectMouse(pc, "Stand-in Mouse 8K", "Debounce")
        rule.onAllNodesWithText("DIY")[0].performClick()
        // RF8K01 starts with a click time of 2, so the one editable field showing "2" is the DIY
        // click time.
        rule.onNode(hasSetTextAction() and hasText("2")).performTextReplacement("12")
        applyAndReadBack(12)
        assertEquals(12, debounce("click_debounce").second)
        rule.onNode(hasSetTextAction() and hasText("12")).assertExists()
    }

    @Test
    fun aReportedTimeOffTheModesPresetShowsDiyAndDiyCanBeLeftForAMode() {
        // A time of 7 under mode B is put on the mouse before it is selected, so the screen must
        // show DIY with 7. While DIY is shown, the test expects mode A to be disabled, and tapping
        // DIY again enables the modes.
        pc.mouse("RF8K01").add("click_debounce", com.google.gson.JsonParser.parseString("""{"mode":"B","time":7}"""))
        rule.selectMouse(pc, "Stand-in Mouse 8K", "Debounce")
        rule.onNode(hasSetTextAction() and hasText("7")).assertExists()
        rule.onAllNodesWithText("A")[0].assertIsNotEnabled()
        rule.onAllNodesWithText("DIY")[0].performClick()
        rule.onAllNodesWithText("D")[0].assertIsEnabled().performClick()
        applyAndReadBack(4)
        assertEquals("D" to 4, debounce("click_debounce"))
    }
}
