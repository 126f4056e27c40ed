/*
 * Checks the intent sender module against a package installed in the host: canSendIntent is true
 * only for an installed package, and canSendIntentToClass is false for a class the package lacks.
 * sendIntent starts the package's MainActivity, which the host reports as a "system:" line, and
 * sendIntentToClass passes a key and value as an extra, shown in braces.
 */
package jp.co.draratro.hes.knock.nativemodule.intentsender

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntentSenderModuleTest {
    @After
    fun tearDown() {
        // Koin is stopped so the next test's host can start it again.
        stopKoin()
    }

    @Test
    fun startsAnInstalledAppAndAnswersFalseForAMissingOne() {
        val host = StartHost().apply { boot() }
        // Installs a package whose launch activity the later output names as MainActivity.
        host.run("install com.example.player")

        assertEquals(listOf("IntentSenderModule.canSendIntent -> true"), host.run("""IntentSenderModule.canSendIntent ["com.example.player"]"""))
        assertEquals(listOf("IntentSenderModule.canSendIntent -> false"), host.run("""IntentSenderModule.canSendIntent ["com.example.missing"]"""))
        assertEquals(
            listOf("IntentSenderModule.canSendIntentToClass -> false"),
            host.run("""IntentSenderModule.canSendIntentToClass ["com.example.player", "com.example.player.Other"]"""),
        )

        assertEquals(
            listOf("IntentSenderModule.sendIntent -> true", "system: started activity com.example.player/com.example.player.MainActivity"),
            host.run("""IntentSenderModule.sendIntent ["com.example.player"]"""),
        )
        assertEquals(
            listOf(
                "IntentSenderModule.sendIntentToClass -> true",
                "system: started activity com.example.player/com.example.player.MainActivity {key=value}",
            ),
            host.run("""IntentSenderModule.sendIntentToClass ["com.example.player", "com.example.player.MainActivity", "key", "value"]"""),
        )
    }
}
