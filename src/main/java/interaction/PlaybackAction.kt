/*
 * Events and outcomes of a playback, returned by SoundPlayer.play and passed to
 * PlaybackListener.onAction; Finish groups Success and Failure so one branch can match either.
 */
package interaction

sealed class PlaybackAction {
    object Start : PlaybackAction()
    object Stop : PlaybackAction()

    sealed class Finish : PlaybackAction() {
        object Success : Finish()

        object Failure : Finish()
    }

    object Cancel : PlaybackAction()
    object Timeout : PlaybackAction()

    object Skip : PlaybackAction()

    object Reset : PlaybackAction()
}
