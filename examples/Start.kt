package examples

import analytics.standin.ActionLogServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.system.exitProcess

/**
 * The start: boots the application from the manifest on Robolectric's Android (StartHost), then reads commands, one a
 * line, from standard input and prints each line (after "> ") and what it printed.
 * Run: `mvn -q test-compile && mvn -q exec:java@start < examples/input.txt`
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class Start {

    @Test
    fun start() {
        val host = StartHost().apply { boot() }
        println("started ${host.application.javaClass.name}, ${host.activity?.javaClass?.name}; modules: ${host.modules.keys.joinToString(" ")}")
        System.`in`.bufferedReader().forEachLine { line ->
            println("> $line")
            host.run(line).forEach(::println)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // As the tests run (surefire's argLine).
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            // The analytics upload endpoint of R.string.sdp_config_base_url: prints each upload.
            ActionLogServer().start(18080)
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // The app's own threads (timers, coroutines) would keep the JVM running.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
