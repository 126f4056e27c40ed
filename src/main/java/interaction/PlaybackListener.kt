package interaction

interface PlaybackListener {
    /**
     * 再生終了時に呼び出される
     */
    fun onFinished()

    /**
     * When some action occurs during playback.
     */
    fun onAction(action: PlaybackAction)
}
