/*
 * Calls networkService methods directly, without the screens, to check device info, a raw command,
 * and how the selection follows the device list.
 */
package com.example.pc_mouse

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ServiceCallsTest : AppWithPcTest() {
    private val service get() = rule.activity.networkService

    @Test
    fun currentDeviceInfoIsTheSelectedMousesDevInfoJson() {
        // Before any mouse is selected, the device info is an empty string.
        assertEquals("", service.getCurrentDeviceInfo())
        rule.selectMouse(pc, "Stand-in Mouse 4K")
        // The returned text is the dev_info_resp that pc sent for RF4K02, with the device object
        // copied from pc's mouse. Level 3 x of 3200 and battery 55 are that mouse's starting
        // values.
        val json = JSONObject(service.getCurrentDeviceInfo())
        assertEquals("dev_info_resp", json.getString("type"))
        val device = json.getJSONObject("device")
        assertEquals(listOf("RF4K02", "3395", "1.1.0"), listOf("rfid", "sensor", "firmware_version").map { device.getString(it) })
        assertEquals(3200, device.getJSONObject("dpi").getJSONArray("levels").getJSONObject(2).getInt("x"))
        assertEquals(55, device.getJSONObject("battery").getInt("level"))
    }

    @Test
    fun aRawSenderIsAppliedByThePc() {
        rule.selectMouse(pc, "Stand-in Mouse 8K")
        // pc's set_advanced finds the mouse by both pid and rfid and reads line_correction as a
        // boolean, so without these keys pc would not apply the command.
        service.setAdvancedParams(
            "set_advanced",
            mapOf("pid" to "0x5001", "rfid" to "RF8K01", "sleep_time" to 40, "line_correction" to true, "ms_enabled" to true, "sensor_angle" to 3)
        )
        rule.await { pc.commands("set_advanced").isNotEmpty() }
        assertEquals(40, pc.mouse("RF8K01")["sleep_time"].asInt)
    }

    @Test
    fun theSelectionStaysWhileItsMouseIsListedAndGoesWhenItIsNot() {
        // With no selection, getSelectedDevice throws rather than returning null.
        assertThrows(Exception::class.java) { service.getSelectedDevice() }
        rule.selectMouse(pc, "Stand-in Mouse 8K")
        val mice = service.connectedMice.value
        // Passing the same list back must keep the selection, while a list without RF8K01 must
        // clear it.
        service.updateDeviceList(mice)
        assertEquals("RF8K01", service.getSelectedDevice().rfid)
        service.updateDeviceList(mice.filter { it.rfid != "RF8K01" })
        assertNull(service.selectedDevice.value)
    }
}
