/*
 * Checks that StartHost boots the app as its manifest declares. The application is a
 * MainApplication, the launched activity is a MainActivity, Koin's global context exists after
 * startup, and a first-launch timestamp has been recorded. Finally it checks that the named native
 * modules are registered with the host.
 */
package jp.co.draratro.hes.knock

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun bootsFromTheManifestAndLaunchesTheActivity() {
        val host = StartHost().apply { boot() }

        assertTrue(host.application is MainApplication)
        assertTrue(host.activity is MainActivity)
        // AppInitializer ran through androidx.startup's InitializationProvider: Koin is up and the
        // first launch is in the user log.
        assertNotNull(GlobalContext.getOrNull())
        assertNotEquals(
            listOf("UserLogModule.getFirstAppLaunchedTimestamp -> null"),
            host.run("UserLogModule.getFirstAppLaunchedTimestamp"),
        )
        // containsAll also passes when other modules are registered.
        assertTrue(host.modules.keys.containsAll(listOf("UserStatusModule", "IntentSenderModule", "ServiceLauncherModule")))
    }
}
