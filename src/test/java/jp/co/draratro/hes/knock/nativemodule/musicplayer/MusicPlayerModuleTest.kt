/*
 * Checks the music player module's answers when the app's system music app client reports the
 * system player as unsupported: state "Unsupported", permission true, no catalog play, null
 * display info and a refresh that resolves true. openPlayList leaves its promise unsettled, which
 * the host shows as "(pending)".
 */
package jp.co.draratro.hes.knock.nativemodule.musicplayer

import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MusicPlayerModuleTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun answersFromTheSystemMusicAppClientOfTheApp() {
        val host = StartHost().apply { boot() }
        // Bounds how long each `run` waits for a promise; openPlayList never settles, so this
        // limit decides how soon "(pending)" is reported.
        host.timeoutMs = 500

        // The app's system music app client reports the system player as unsupported.
        assertEquals(listOf("MusicPlayerModule.getMusicPlayerState -> \"Unsupported\""), host.run("MusicPlayerModule.getMusicPlayerState"))
        assertEquals(listOf("MusicPlayerModule.requestPermission -> true"), host.run("MusicPlayerModule.requestPermission"))
        assertEquals(listOf("MusicPlayerModule.canPlayCatalogContent -> false"), host.run("MusicPlayerModule.canPlayCatalogContent"))
        assertEquals(listOf("MusicPlayerModule.getMusicItemDisplayInfo -> null"), host.run("""MusicPlayerModule.getMusicItemDisplayInfo ["Gym"]"""))
        assertEquals(listOf("MusicPlayerModule.refreshMusicItemDisplayInfo -> true"), host.run("""MusicPlayerModule.refreshMusicItemDisplayInfo ["Gym"]"""))
        // Opening a playlist is left to the music app: the promise is never settled.
        assertEquals(listOf("MusicPlayerModule.openPlayList -> (pending)"), host.run("""MusicPlayerModule.openPlayList ["Gym", "Workout"]"""))
    }
}
