/*
 * Defines a startable, cancelable demo whose trigger events are only logged unless overridden.
 */
package demo2

import app.demomode.DemoTriggerEvent
import app.log.Logger

interface Demo {
    fun start()
    fun cancel(reason: String)

    fun sendEvent(event: DemoTriggerEvent) {
        Logger.debug { "sendEvent: $event" }
    }
}
