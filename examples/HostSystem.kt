package examples

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.startup.AppInitializer
import androidkeystore.AndroidKeyStoreProvider
import jp.co.draratro.hes.knock.service.SoundKnockService
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource

/**
 * The host commands for Android's own part, which Robolectric leaves to the host:
 * `a2dp connected|disconnected ADDRESS` (the system's A2DP connection-state broadcast),
 * `clock SECONDS` (the clock moved on: the main looper and the app's timer threads run for that long),
 * `install PACKAGE...` (apps installed on the phone, e.g. a music app, each with a launcher activity),
 * `time HH:MM:SS` (the phone's local time of day set, through its time zone),
 * `sound-length MS` (how long the system's player plays each placeholder sound, 100 ms at the start),
 * `services` (the services that run), `notified` (the notifications posted), `spoken` (what text-to-speech said).
 * After each of them the system starts the services that the app asked for, ends those that stopped themselves, and
 * reports the text-to-speech engine that the app created as ready.
 */
object HostSystem {
    fun register(host: StartHost) {
        // Each start is a new process, so androidx.startup has initialized nothing yet (Robolectric keeps a class's
        // statics from one test to the next).
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // ... and no service of the app runs yet.
        SoundKnockService::class.java.getDeclaredField("isForeground").apply { isAccessible = true }.setBoolean(null, false)
        // Android's keystore, which Robolectric lacks: the stand-in provider.
        AndroidKeyStoreProvider.install()
        // The sounds that the app plays (src/main/assets, one silent frame each): Robolectric's media player plays each
        // for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(100, 0) }
        val running = linkedMapOf<String, ServiceController<out Service>>()
        host.hostCommands["a2dp"] = { args ->
            val connected = args.firstOrNull() == "connected"
            val device = bluetooth(host).adapter.getRemoteDevice(args.getOrElse(1) { "A0:B1:C2:D3:E4:F5" })
            host.application.sendBroadcast(
                Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                    .putExtra(BluetoothProfile.EXTRA_STATE, if (connected) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            )
            idle()
            listOf("system: A2DP ${if (connected) "connected" else "disconnected"} ${device.address}") + services(host, running)
        }
        host.hostCommands["clock"] = { args ->
            val seconds = args.firstOrNull()?.toDoubleOrNull() ?: 1.0
            val end = System.currentTimeMillis() + (seconds * 1000).toLong()
            // java.util.Timer runs on real time, the main looper on Robolectric's clock: both move on together.
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
            listOf("clock: +$seconds s") + services(host, running)
        }
        host.hostCommands["time"] = { args ->
            // The offset that makes the local time read the given time (or up to a second past it), within -12 h ..< +12 h.
            val difference = Duration.between(LocalTime.now(ZoneOffset.UTC), LocalTime.parse(args.first()))
            val seconds = Math.floorMod(difference.seconds + (if (difference.nano > 0) 1 else 0) + 43_200L, 86_400L) - 43_200L
            val offset = ZoneOffset.ofTotalSeconds(seconds.toInt())
            TimeZone.setDefault(SimpleTimeZone(seconds.toInt() * 1000, if (seconds == 0L) "GMT" else "GMT${offset.id}"))
            listOf("system: local time ${LocalTime.now().withNano(0)} (GMT${offset.id})")
        }
        host.hostCommands["sound-length"] = { args ->
            val millis = args.first().toInt()
            ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(millis, 0) }
            listOf("system: each sound plays $millis ms")
        }
        host.hostCommands["install"] = { args ->
            args.map { name ->
                // The app, with the main activity that the launcher starts.
                val main = ComponentName(name, "$name.MainActivity")
                shadowOf(host.application.packageManager).apply {
                    installPackage(PackageInfo().apply { packageName = name })
                    addActivityIfNotPresent(main)
                    addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
                }
                "system: installed $name"
            }
        }
        host.hostCommands["services"] = {
            services(host, running) + running.map { (name, controller) ->
                val notification = shadowOf(controller.get()).lastForegroundNotification
                "service $name: running, foreground notification ${notification?.extras?.getCharSequence(Notification.EXTRA_TITLE)}"
            }
        }
        host.hostCommands["notified"] = {
            val manager = host.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            shadowOf(manager).allNotifications.map {
                "notified: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}"
            }
        }
        host.hostCommands["spoken"] = {
            val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
            tts?.let { shadowOf(it).spokenTextList.map { text -> "spoken: $text" } } ?: listOf("spoken: nothing")
        }
    }

    /** Starts the services that the app asked for and ends those that stopped themselves; prints both. */
    private fun services(host: StartHost, running: MutableMap<String, ServiceController<out Service>>): List<String> {
        val lines = mutableListOf<String>()
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.takeIf { it !== readyTts }?.let {
            readyTts = it
            shadowOf(it).onInitListener?.onInit(TextToSpeech.SUCCESS)
        }
        while (true) {
            val intent = shadowOf(host.application).nextStartedService ?: break
            val name = intent.component?.className ?: continue
            val controller = running.getOrPut(name) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<out Service>, intent).create()
            }
            controller.withIntent(intent).startCommand(0, 1)
            idle()
            lines += "system: started ${name.substringAfterLast('.')}"
        }
        running.entries.removeAll { (name, controller) ->
            val stopped = shadowOf(controller.get()).isStoppedBySelf
            if (stopped) {
                controller.destroy()
                lines += "system: ${name.substringAfterLast('.')} stopped itself"
            }
            stopped
        }
        return lines
    }

    /** The text-to-speech engine that was last reported as ready. */
    private var readyTts: TextToSpeech? = null

    private fun bluetooth(host: StartHost) = host.application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
