/*
 * Checks that the device checker module answers from the connected headset: with only the headset
 * connected it gives no key assignment and false for app support without FOTA, and once BLE
 * connects and the host clock advances it gives the double and triple key assignment and true. The
 * host is created per test instance and ended in tearDown.
 */
package jp.co.draratro.hes.knock.nativemodule.devicechecker

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceCheckerModuleTest {
    private val host = StartHost()

    @After
    fun tearDown() {
        host.end()
    }

    @Test
    fun answersFromTheConnectedHeadsetsModelAndCapabilities() {
        host.boot()
        host.run("headset-connect")
        assertEquals(listOf("DeviceCheckerModule.getKeyAssignment -> null"), host.run("DeviceCheckerModule.getKeyAssignment"))
        assertEquals(
            listOf("DeviceCheckerModule.isAppSupportWithoutFotaSupported -> false"),
            host.run("DeviceCheckerModule.isAppSupportWithoutFotaSupported"),
        )

        // The clock tick lets the BLE connection complete before the queries run.
        host.run("BleConnectModule.connect [\"A0:B1:C2:D3:E4:F6\"]")
        host.run("clock 1")
        assertEquals(
            listOf("""DeviceCheckerModule.getKeyAssignment -> {"yesInteraction":"DOUBLE","noInteraction":"TRIPLE"}"""),
            host.run("DeviceCheckerModule.getKeyAssignment"),
        )
        assertEquals(
            listOf("DeviceCheckerModule.isAppSupportWithoutFotaSupported -> true"),
            host.run("DeviceCheckerModule.isAppSupportWithoutFotaSupported"),
        )
    }
}
