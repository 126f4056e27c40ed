package listener

/**
 * Told when the device session has been set up and when it is cleaned up.
 */
interface SessionListener {
    fun onSetup()
    fun onCleanup()
}
