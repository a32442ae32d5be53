/*
 * Checks that DPI levels edited on the screen reach mouse RF8K01 through set_dpi, and that Apply
 * sends nothing without a selected mouse. levels() and the dpi object are read from pc only after
 * apply() has seen the command arrive.
 */
package com.example.pc_mouse

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DpiTest : AppWithPcTest() {

    /**
     * set_dpi replaces levels with the array the app sent, so this lists what the mouse now holds
     * as (level, x, y).
     */
    private fun levels() = pc.mouse("RF8K01")["dpi"].asJsonObject["levels"].asJsonArray
        .map { it.asJsonObject.let { l -> Triple(l["level"].asInt, l["x"].asInt, l["y"].asInt) } }

    private fun apply() {
        rule.onNodeWithText("Apply Settings").performClick()
        rule.await(5_000) { pc.commands("set_dpi").isNotEmpty() }
    }

    @Test
    fun levelTwoChangedAndAppliedReachesTheMouse() {
        rule.selectMouse(pc, "Stand-in Mouse 8K", "DPI")
        rule.onNodeWithText("Level 2").performClick()
        // Level 2 starts at 1600, and two + steps end at 1650, so each step is 25. set_dpi also
        // makes level 2 current, with that x and y.
        repeat(2) { rule.onNodeWithText("+").performClick() }
        apply()
        assertEquals(listOf(Triple(1, 800, 800), Triple(2, 1650, 1650), Triple(3, 3200, 3200)), levels())
        val dpi = pc.mouse("RF8K01")["dpi"].asJsonObject
        assertEquals(listOf(2, 1650, 1650), listOf(dpi["current"].asInt, dpi["current_x"].asInt, dpi["current_y"].asInt))
    }

    @Test
    fun withSyncOffXAndYAreAppliedApart() {
        rule.selectMouse(pc, "Stand-in Mouse 8K", "DPI")
        rule.onNodeWithText("Level 2").performClick()
        // The only toggleable node is taken as the X/Y sync switch. With it off, the first + is X
        // and the second - is Y: 1600+25=1625 and 1600-3×25=1525.
        rule.onNode(isToggleable()).performClick()
        rule.onAllNodesWithText("+")[0].performClick()
        repeat(3) { rule.onAllNodesWithText("-")[1].performClick() }
        apply()
        assertEquals(Triple(2, 1625, 1525), levels()[1])
    }

    @Test
    fun applyWithNoMouseSelectedSendsNothing() {
        rule.connectTo(pc)
        rule.onNodeWithText("DPI").performClick()
        rule.onNodeWithText("Apply Settings").performClick()
        Thread.sleep(1_000)
        rule.waitForIdle()
        // Connecting itself sends messages, so only command-type ones are ruled out.
        assertTrue(pc.received.none { it["type"].asString == "command" })
    }
}
