package app.audiofocus

abstract class AudioFocusHandler {

    /**
     * Tells the registered listener that audio focus was lost.
     */
    protected fun notifyListener() {
        // Does nothing when no listener is set. setListener(null) clears it.
        listener?.onFocusLost()
    }

    private var listener: FocusListener? = null

    abstract fun request(mayDuck: Boolean): Boolean

    abstract fun abandon()

    fun setListener(listener: FocusListener?) {
        this.listener = listener
    }
}
