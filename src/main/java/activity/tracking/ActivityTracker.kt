package activity.tracking

/**
 * register and unregister follow the multipoint state, while start and stop force collection
 * directly.
 */
interface ActivityTracker {
    /**
     * force start the collecting of activity
     * */
    fun start()

    /**
     * force stop the collecting of activity
     * */
    fun stop()

    /**
     * add listener
     * */
    fun addListener(listener: ActivityChangeListener)

    /**
     * remove listener that was added
     * */
    fun removeListener(listener: ActivityChangeListener)

    /**
     * monitor the MP state change to call start or stop
     * */
    fun register()

    /**
     * stop the monitoring on MP state change
     * */
    fun unregister()

    /**
     * get current activity from the tracker
     * */
    fun getCurrentActivity(): ActivityType
}
