/*
 * Checks the NFC write and read paths of MainActivity, with NfcTagStandIn as the tag and RF8K01 as
 * the mouse. A test taps a Write or Read button to open the dialog, then holdNear delivers the
 * tag's intent to the activity. Written settings are compared with what pc holds after the read
 * replays them as commands. Results are observed through toasts, the dialog text and pc.received.
 */
package com.example.pc_mouse

import android.app.Activity
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubs.NfcTagStandIn

class NfcTest : AppWithPcTest() {
    private val mouse get() = pc.mouse("RF8K01")

    // As the system does when a tag comes near the open app (foreground dispatch)
    private fun holdNear(tag: NfcTagStandIn) {
        rule.runOnUiThread {
            // onNewIntent is protected on Activity, so it is reached by reflection and called with
            // an ACTION_TECH_DISCOVERED intent that carries the tag.
            Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(rule.activity, tag.intent())
        }
        rule.waitForIdle()
    }

    // The tag is read off the main thread; its toast follows
    private fun latestToast(): String {
        rule.await { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * performScrollTo brings the button into view before the click.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private val settingKeys = listOf(
        "polling_rate", "lift_off", "click_debounce", "scroll_debounce", "sleep_time", "angle_snap", "motion_sync", "sensor_angle"
    )

    /**
     * Collects the JsonElements themselves, not copies. setMouse and pc's commands put new
     * elements in place rather than changing old ones, so a list taken earlier keeps the values it
     * saw.
     */
    private fun settings() = settingKeys.map { mouse[it] } +
        listOf("current", "current_x", "current_y", "levels").map { mouse["dpi"].asJsonObject[it] }

    /**
     * Replaces each top-level key of the mouse, so a given dpi object replaces the whole dpi
     * entry.
     */
    private fun setMouse(json: String) = JsonParser.parseString(json).asJsonObject.entrySet().forEach { (k, v) -> mouse.add(k, v) }

    @Test
    fun settingsWrittenToATagReachThePcAgainWhenTheTagIsRead() {
        setMouse("""{"polling_rate":4000,"lift_off":0,"sleep_time":25,"angle_snap":1,"motion_sync":true,"sensor_angle":5,
            "click_debounce":{"mode":"C","time":3},"scroll_debounce":{"mode":"D","time":30},
            "dpi":{"current":2,"current_x":1600,"current_y":1600,"valid_levels":3,
              "levels":[{"level":1,"x":800,"y":800},{"level":2,"x":1600,"y":1600},{"level":3,"x":4000,"y":3600}]}}""")
        // Snapshot of the first values, which the tag must restore later.
        val written = settings()
        rule.selectMouse(pc, "Stand-in Mouse 8K")
        val tag = NfcTagStandIn()
        tap("Write Params to NFC")
        holdNear(tag)
        // The tag's ndefWrite sets message, so a non-null message means the app's write reached
        // it.
        rule.await { tag.message != null }
        rule.onNodeWithText("Parameters written to NFC successfully").assertExists()
        rule.await { !rule.activity.showNfcWriteDialog.value }

        // The mouse is moved to other values, so matching the snapshot later proves the read
        // replayed the tag.
        setMouse("""{"polling_rate":125,"lift_off":2,"sleep_time":10,"angle_snap":0,"motion_sync":false,"sensor_angle":0,
            "click_debounce":{"mode":"A","time":2},"scroll_debounce":{"mode":"A","time":8},
            "dpi":{"current":1,"current_x":800,"current_y":800,"valid_levels":3,
              "levels":[{"level":1,"x":400,"y":400},{"level":2,"x":800,"y":800},{"level":3,"x":1600,"y":1600}]}}""")
        tap("Read NFC Parameters")
        holdNear(tag)
        assertEquals("NFC data read successfully!", latestToast())
        // set_advanced is the last command of the replay, so once it arrives the whole sequence is
        // in received.
        rule.await { pc.commands("set_advanced").isNotEmpty() }
        // Only top-level command fields are collected, so the NFC path is expected to send that
        // shape in this order. set_polling_rate carries rate and lod, which pc stores as
        // polling_rate and lift_off.
        assertEquals(listOf("set_dpi", "set_polling_rate", "set_debounce", "set_advanced"), pc.received.mapNotNull { it["command"]?.asString })
        assertEquals(written, settings())
    }

    @Test
    fun aUrlTagAppliesItsDpiAndPolling() {
        rule.selectMouse(pc, "Stand-in Mouse 8K")
        tap("Read NFC Parameters")
        // A URI record carries dpi and polling as query parameters. The test expects dpi 1200 to
        // set both X and Y, and polling 500 to set the rate.
        holdNear(NfcTagStandIn(NdefMessage(NdefRecord.createUri("https://example.com/mouse?dpi=1200&polling=500"))))
        assertEquals("NFC data from URL applied successfully!", latestToast())
        val service = rule.activity.networkService
        rule.await { service.currentDPIX.value == 1200 }
        assertEquals(listOf(1200, 500), listOf(service.currentDPIY.value, service.currentPollingRate.value))
    }

    @Test
    fun aTagReadWithNoMouseSelectedShowsTheNoDeviceToast() {
        rule.connectTo(pc)
        tap("Read NFC Parameters")
        // A text record in the comma-separated form the app reads. With no mouse selected, the app
        // must refuse it and send no command.
        holdNear(NfcTagStandIn(NdefMessage(NdefRecord.createTextRecord("en", "2,800,800,1600,1600,3200,3200,1000,1,10,0,0,65,2,65,8,0"))))
        assertEquals("No device available. Please connect your device first.", latestToast())
        assertTrue(pc.received.none { it["type"].asString == "command" })
    }

    @Test
    fun anUnreadableTagShowsTheFailureToastAndClosesTheDialog() {
        rule.selectMouse(pc, "Stand-in Mouse 8K")
        tap("Read NFC Parameters")
        rule.onNodeWithText("Please place NFC tag close to device").assertExists()
        // present = false makes connect return the I/O error and reads return nothing, so the read
        // fails. The failure toast is checked only by its prefix.
        holdNear(NfcTagStandIn(NdefMessage(NdefRecord.createTextRecord("en", "DPI:1600"))).apply { present = false })
        assertTrue(latestToast().startsWith("Operation failed"))
        // The dialog closes on failure as it does on success.
        rule.onNodeWithText("Please place NFC tag close to device").assertDoesNotExist()
    }
}
