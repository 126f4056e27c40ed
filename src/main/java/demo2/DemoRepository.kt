package demo2

/**
 * Runs the demos that the demo mode status asks for.
 */
interface DemoRepository {
    /** Starts following the demo mode status. */
    fun reset()

    /** Stops the running demo and stops following the status. */
    fun cleanup()
}
