package jp.co.draratro.hes.knock.nativemodule.intentsender

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntentSenderModuleTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun startsAnInstalledAppAndAnswersFalseForAMissingOne() {
        val host = StartHost().apply { boot() }
        val component = ComponentName("com.example.player", "com.example.player.Main")
        shadowOf(host.application.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }

        assertEquals(listOf("IntentSenderModule.canSendIntent -> true"), host.run("""IntentSenderModule.canSendIntent ["com.example.player"]"""))
        assertEquals(listOf("IntentSenderModule.canSendIntent -> false"), host.run("""IntentSenderModule.canSendIntent ["com.example.missing"]"""))
        assertEquals(
            listOf("IntentSenderModule.canSendIntentToClass -> false"),
            host.run("""IntentSenderModule.canSendIntentToClass ["com.example.player", "com.example.player.Other"]"""),
        )

        host.run("""IntentSenderModule.sendIntent ["com.example.player"]""")
        assertEquals(component, shadowOf(host.application).nextStartedActivity.component)
        host.run("""IntentSenderModule.sendIntentToClass ["com.example.player", "com.example.player.Main", "key", "value"]""")
        val started = shadowOf(host.application).nextStartedActivity
        assertEquals(component, started.component)
        assertEquals("value", started.getStringExtra("key"))
    }
}
