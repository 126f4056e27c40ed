package app.demomode

interface DemoModeRepo {
    fun getStatus(): DemoStatus

    fun updateDemoStatus(
        demoStatus: DemoStatus,
    )

    fun sendDemoEvent(event: DemoTriggerEvent)

    fun addObserver(demoModeObserver: DemoModeObserver)

    fun removeObserver(demoModeObserver: DemoModeObserver)

    // Stops a running demo
    fun cleanup()

    /**
     * Unlike updateDemoStatus, cleanup and reset don't have to notify observers.
     */
    fun reset() // Reset demo status to Idle
}
