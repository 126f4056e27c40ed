/*
 * Exercises BleConnectModule through StartHost's text commands and compares the exact event lines
 * the module sends to JS. Each test first boots the host, connects the headset and starts the
 * event listener through listening(). It then drives connect, scan, disconnect and voice
 * detection, advancing the clock where a result arrives later. The two helpers build the expected
 * event JSON, writing null for absent fields.
 */
package jp.co.draratro.hes.knock.nativemodule.bluetooth

import device.support.DeviceModel
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BleConnectModuleTest {
    /**
     * A well-formed address. The scan test shows that the headset's A2DP address differs from it
     * in the last octet.
     */
    private val ble = "A0:B1:C2:D3:E4:F6"
    private val host = StartHost()

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Field order and null spelling must match the module's JSON exactly, because whole strings
     * are compared. For example, connectionEvent("ON_CONNECTING") gives null for both the name and
     * the id.
     */
    private fun connectionEvent(event: String, id: String? = null, name: String? = null) =
        "event bleConnectionEvent {\"bleConnectionEvent\":\"$event\",\"bleDeviceName\":${name?.let { "\"$it\"" }}," +
            "\"bleDeviceId\":${id?.let { "\"$it\"" }},\"connectionErrorReason\":null,\"communicationErrorReason\":null}"

    /**
     * Both connectable fields take the same value, so a result where they differ cannot be
     * expressed.
     */
    private fun scanEvent(event: String, id: String? = null, connectable: String? = null, error: String? = null) =
        "event bleScanEvent {\"bleScanEvent\":\"$event\",\"bleDeviceId\":${id?.let { "\"$it\"" }}," +
            "\"autoplayConnectable\":${connectable?.let { "\"$it\"" }},\"sensorConnectable\":${connectable?.let { "\"$it\"" }}," +
            "\"scanErrorReason\":${error?.let { "\"$it\"" }}}"

    /**
     * Each test calls this first. Events reach the output only after the listener has started.
     */
    private fun listening() {
        host.boot()
        host.run("headset-connect")
        host.run("BleConnectModule.startBleEventListener")
    }

    @Test
    fun connectsDisconnectsAndReconnectsToTheStoredHeadset() {
        listening()
        // The connecting event and the resolved call come back at once, while ON_CONNECTED needs a
        // clock tick.
        assertEquals(
            listOf(connectionEvent("ON_CONNECTING"), "BleConnectModule.connect -> true"),
            host.run("BleConnectModule.connect [\"$ble\"]"),
        )
        assertTrue(host.run("clock 1").contains(connectionEvent("ON_CONNECTED")))
        assertEquals(listOf("BleConnectModule.getCurrentState -> \"CONNECTED\""), host.run("BleConnectModule.getCurrentState"))
        assertEquals(listOf("BleConnectModule.getLastConnectionResult -> \"SUCCESS\""), host.run("BleConnectModule.getLastConnectionResult"))
        // getConnectionInfo returns a single JSON line, which must hold the address just used.
        assertTrue(host.run("BleConnectModule.getConnectionInfo").single().contains("\"bleAddress\":\"$ble\""))

        // The link may report the disconnection at once or on the next turn of the clock.
        assertTrue((host.run("BleConnectModule.disconnect") + host.run("clock 1")).contains(connectionEvent("ON_DISCONNECTED")))
        assertEquals(listOf("BleConnectModule.getCurrentState -> \"DISCONNECTED\""), host.run("BleConnectModule.getCurrentState"))

        // reconnect takes the stored address.
        host.run("BleConnectModule.reconnect")
        host.run("clock 1")
        assertEquals(listOf("BleConnectModule.getCurrentState -> \"CONNECTED\""), host.run("BleConnectModule.getCurrentState"))
        // Comparing only the text before " speech" keeps this check independent of the
        // speech-detection state.
        assertEquals("headset: linked=true", host.run("headset-status").single().substringBefore(" speech"))

        // Once the listener is stopped, no more events reach JS.
        host.run("BleConnectModule.stopBleEventListener")
        host.run("BleConnectModule.disconnect")
        assertTrue(host.run("clock 1").none { it.startsWith("event bleConnectionEvent") })
    }

    /** A malformed id and Bluetooth off: the scan-error code to JS, no connection attempt, nothing stored. */
    @Test
    fun badIdAndBluetoothOffGiveTheScanError() {
        listening()
        // The error goes out as a scan event, yet connect still resolves true.
        assertEquals(
            listOf(scanEvent("ON_SCAN_ERROR", error = "INVALID_BLUETOOTH_ADDRESS"), "BleConnectModule.connect -> true"),
            host.run("BleConnectModule.connect [\"not-an-address\"]"),
        )

        host.run("bluetooth off")
        assertEquals(listOf("BleConnectModule.getIsBluetoothEnabled -> false"), host.run("BleConnectModule.getIsBluetoothEnabled"))
        assertEquals(
            listOf(scanEvent("ON_SCAN_ERROR", error = "BLUETOOTH_NOT_ENABLED"), "BleConnectModule.connect -> true"),
            host.run("BleConnectModule.connect [\"$ble\"]"),
        )
        // Neither failed connect changes the state or stores an address.
        assertEquals(listOf("BleConnectModule.getCurrentState -> \"DISCONNECTED\""), host.run("BleConnectModule.getCurrentState"))
        assertTrue(host.run("BleConnectModule.getConnectionInfo").single().contains("\"bleAddress\":null"))
    }

    /** The scan finds the headset connected over A2DP and ends; connecting to it names it and stores both addresses. */
    @Test
    fun scanFindsTheHeadsetAndEnds() {
        listening()
        // A single startScan call returns the whole sequence: started, resolved, the found
        // headset, and stopped. The clock is never advanced, so the scan ends on its find rather
        // than after 5000.
        assertEquals(
            listOf(
                scanEvent("ON_SCAN_STARTED"),
                "BleConnectModule.startScan -> true",
                scanEvent("ON_SCAN_RESULT", ble, "CONNECTABLE"),
                scanEvent("ON_SCAN_STOPPED"),
            ),
            host.run("BleConnectModule.startScan [5000]"),
        )

        host.run("BleConnectModule.connect [\"$ble\"]")
        // The headset's name as the system knows it (the stand-in carries the first model's name).
        assertTrue(host.run("clock 1").contains(connectionEvent("ON_CONNECTED", ble, DeviceModel.values().first().codeName)))
        // Both addresses are stored: the A2DP one found by the scan and the BLE one connected to.
        assertTrue(host.run("BleConnectModule.getConnectionInfo").single().contains("\"a2dpAddress\":\"A0:B1:C2:D3:E4:F5\",\"bleAddress\":\"$ble\""))
    }

    @Test
    fun voiceDetectionIsSentToTheHeadsetAndStored() {
        listening()
        host.run("BleConnectModule.connect [\"$ble\"]")
        host.run("clock 1")

        // After each change, the test checks the call's result, the headset's own status and the
        // stored flag.
        assertEquals(listOf("BleConnectModule.enableVoiceDetection -> true"), host.run("BleConnectModule.enableVoiceDetection [true]"))
        assertTrue(host.run("headset-status").single().contains("speechDetection=true"))
        assertEquals(listOf("BleConnectModule.isVoiceDetectionEnabled -> true"), host.run("BleConnectModule.isVoiceDetectionEnabled"))

        assertEquals(listOf("BleConnectModule.enableVoiceDetection -> false"), host.run("BleConnectModule.enableVoiceDetection [false]"))
        assertTrue(host.run("headset-status").single().contains("speechDetection=false"))
        assertEquals(listOf("BleConnectModule.isVoiceDetectionEnabled -> false"), host.run("BleConnectModule.isVoiceDetectionEnabled"))
    }
}
