package app.ble.command

/**
 * Stop and Prepare carry only the two app ids; Start and Oneshot add an action list.
 */
sealed class PlaybackCommand: AppLinkageCommand() {

    // No payload
    data class PlaybackStop(
        val sourceAppId: List<Byte>,
        val targetAppId: List<Byte>,
    ): PlaybackCommand()

    // No payload
    data class PlaybackPrepare(
        val sourceAppId: List<Byte>,
        val targetAppId: List<Byte>,
    ): PlaybackCommand()

    /**
     * Same fields as PlaybackOneshot, but equals never matches across the two classes.
     */
    data class PlaybackStart(
        val sourceAppId: List<Byte>,
        val targetAppId: List<Byte>,
        val action: List<Byte>,         // What can be played
    ): PlaybackCommand()

    // A notification to the app to play the oneshot action
    data class PlaybackOneshot(
        val sourceAppId: List<Byte>,
        val targetAppId: List<Byte>,
        val action: List<Byte>,         // What can be played
    ): PlaybackCommand()

}
