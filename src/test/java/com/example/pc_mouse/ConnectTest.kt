/*
 * Drives MainActivity against the inherited PcSideStandIn `pc` and checks the connect path end to
 * end. A scanned QR text opens one TCP link, and the app then sends client_connect. It lists the
 * two mice from dev_list_resp and fetches a mouse's dev_info_resp when that mouse is tapped. Each
 * test reads the screen and the activity's networkService state, and checks pc.links and
 * pc.received to see what actually crossed the link.
 */
package com.example.pc_mouse

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ConnectTest : AppWithPcTest() {
    @Test
    fun scanningTheQrCodeListsTheMiceAndTappingOneShowsItsInfo() {
        rule.connectTo(pc)
        // client_connect is the first message the app writes on a new link, ahead of any list
        // request.
        assertEquals("client_connect", pc.received.first()["type"].asString)
        rule.onNodeWithText("Stand-in Mouse 4K").performClick()
        // In PcSideStandIn the 4K mouse is wired with firmware_version 1.1.0, so the screen is
        // expected to show it as the mouse version and leave the receiver as "--". Battery 55 with
        // charging true gives "55% (Charging)".
        rule.await(10_000) { rule.activity.networkService.selectedDevice.value?.firmwareVersion == "1.1.0" }
        rule.onNodeWithText("Mouse: 1.1.0").assertExists()
        rule.onNodeWithText("Receiver: --").assertExists()
        rule.onNodeWithText("Battery Level: 55% (Charging)").assertExists()
        rule.onNodeWithText("Stand-in Mouse 8K").performClick()
        // The 8K mouse is wireless with firmware_version 1.0.3, and the test expects the app to
        // report that as the receiver version and show no mouse version. Battery 80 without
        // charging carries no suffix.
        rule.await(10_000) { rule.activity.networkService.selectedDevice.value?.receiverVersion == "1.0.3" }
        rule.onNodeWithText("Mouse: --").assertExists()
        rule.onNodeWithText("Battery Level: 80%").assertExists()
    }

    @Test
    fun theLinkOutlivesTheReadTimeoutWhileHeartbeatsAreAnswered() {
        rule.connectTo(pc)
        // Twelve real seconds pass while heartbeats go out. links staying at 1 means the app never
        // dropped and reopened the link in that time.
        Thread.sleep(12_000)
        rule.waitForIdle()
        assertTrue(rule.activity.networkService.isConnected.value)
        assertEquals(1, pc.links.get())
        assertTrue(pc.received.count { it["type"].asString == "heartbeat" } >= 2)
    }

    @Test
    fun aTextThatIsNoQrOfOursConnectsToNothing() {
        // A URL is not the {"ip","port"} JSON that pc.qrText produces, so it should be rejected
        // with an "Error" toast.
        rule.scanQr("https://example.com/not-ours")
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        // Gives any stray connection attempt time to reach pc before the test checks that nothing
        // arrived.
        Thread.sleep(1_000)
        assertTrue(pc.received.isEmpty())
        assertTrue(!rule.activity.networkService.isConnected.value)
    }

    @Test
    fun disconnectAfterConfirmingEmptiesTheList() {
        rule.connectTo(pc)
        rule.onNodeWithText("Disconnect").performScrollTo().performClick()
        rule.onNodeWithText("Are you sure you want to disconnect?").assertExists()
        // Disconnect asks for confirmation first, and only Confirm ends the link.
        rule.onNodeWithText("Confirm").performClick()
        rule.await(15_000) { !rule.activity.networkService.isConnected.value }
        rule.onNodeWithText("Stand-in Mouse 8K").assertDoesNotExist()
        // Waits well past the disconnect, so an automatic reconnect, had one fired, would show as
        // a second link or a refilled list.
        Thread.sleep(8_000)
        rule.waitForIdle()
        assertTrue(rule.activity.networkService.connectedMice.value.isEmpty())
        assertEquals(1, pc.links.get())
    }

    @Test
    fun theAppStartedAgainReconnectsToTheSavedPc() {
        rule.connectTo(pc)
        // Closing the scenario ends the activity. pc.openLinks falls to 0 once its serve loop sees
        // the closed socket and removes the client.
        rule.activityRule.scenario.close()
        rule.await(5_000) { pc.openLinks == 0 }
        // No QR is scanned in the new activity, so a second link can only come from the PC the app
        // kept from the first connect.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.await(10_000) { pc.links.get() == 2 }
            var mice = 0
            rule.await(10_000) {
                // onActivity runs on the main thread, so the list size is read there and carried
                // out through the local before the check.
                scenario.onActivity { mice = it.networkService.connectedMice.value.size }
                mice == 2
            }
        }
    }
}
