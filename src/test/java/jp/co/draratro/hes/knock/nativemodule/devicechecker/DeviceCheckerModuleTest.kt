package jp.co.draratro.hes.knock.nativemodule.devicechecker

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceCheckerModuleTest {
    private val host = StartHost()

    @After
    fun tearDown() {
        // The link is process-wide: drop it, so that the next test connects afresh.
        try {
            host.run("headset-drop")
            host.run("clock 1")
        } finally {
            stopKoin()
        }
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
