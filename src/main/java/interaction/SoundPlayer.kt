/*
 * Contract for a player that suspends while running a PlaybackCommand with an optional
 * SoundSource, or a list of such pairs, and returns the PlaybackAction that ended it, alongside
 * focus handling, setup and cleanup.
 */
package interaction

interface SoundPlayer {
    /**
     * アクションが呼び出し準備完了できているかどうか
     */
    fun isReady(): Boolean

    // playback in progress
    fun isPlaying(): Boolean

    suspend fun play(
        pluginType: PlaybackCommand,
        interactionSound: SoundSource?,
    ): PlaybackAction

    // 連続して音声を読み上げる時のメソッド
    suspend fun playSequence(plugins: List<Pair<PlaybackCommand, SoundSource?>>): PlaybackAction
    fun stopInteraction()
    fun requestFocus(mayDuck: Boolean): Boolean
    fun setup()
    fun abandonFocus()
    fun cleanup()
}
