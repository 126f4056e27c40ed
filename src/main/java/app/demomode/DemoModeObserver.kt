/*
 * Receives demo status changes; demo events are ignored unless onDemoEvent is overridden.
 */
package app.demomode

interface DemoModeObserver {
    fun onDemoStatusChanged(
        previousStatus: DemoStatus,
        currentStatus: DemoStatus,
    )

    fun onDemoEvent(
        event: DemoTriggerEvent,
    ) {
    }
}
