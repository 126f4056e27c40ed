/*
 * Maps each sound id to a bundled mp3 name through one fixed table, exposed as the SoundMapper
 * resolve call.
 */
package app.sound

import interaction.SoundId
import interaction.SoundMapper
import interaction.SoundResource

/**
 * Resolves a [SoundId] to the correct [SoundResource] that contains the sound file name.
 * If a [SoundId] does not have a corresponding [SoundResource], it defaults to [SoundId.DEFAULT_SOUND].
 */
class SoundFileProvider : SoundMapper {

    /**
     * Many ids share a file. Feedback, yes, completed and default use osnotification.mp3, while
     * no, cancel, error and timeout use cancel.mp3. Running and gym reuse the on-the-move demo
     * file, and after-work reuses the after-call file.
     */
    private val sounds = mapOf(
        SoundId.FEEDBACK_SOUND to SoundResource("osnotification.mp3"),
        SoundId.YES_SOUND to SoundResource("osnotification.mp3"),
        SoundId.NO_SOUND to SoundResource("cancel.mp3"),
        SoundId.CANCEL_SOUND to SoundResource("cancel.mp3"),
        SoundId.COMPLETED_SOUND to SoundResource("osnotification.mp3"),
        SoundId.ERROR_SOUND to SoundResource("cancel.mp3"),
        SoundId.TIMEOUT_SOUND to SoundResource("cancel.mp3"),
        SoundId.DEFAULT_SOUND to SoundResource("osnotification.mp3"),
        SoundId.WEAR_TO_PLAY_DEMO_SOUND to SoundResource("demo_wear_to_play.mp3"),
        SoundId.AFTER_CALL_DEMO_SOUND to SoundResource("demo_after_call.mp3"),
        SoundId.ON_THE_MOVE_DEMO_SOUND to SoundResource("demo_on_the_move.mp3"),
        SoundId.AFTER_WORK_DEMO_SOUND to SoundResource("demo_after_call.mp3"),
        SoundId.RUNNING_DEMO_SOUND to SoundResource("demo_on_the_move.mp3"),
        SoundId.GYM_DEMO_SOUND to SoundResource("demo_on_the_move.mp3"),
        SoundId.BT_CONNECTED_SOUND to SoundResource("demo_bt_connected.mp3"),
        SoundId.WAITING_SOUND to SoundResource("waiting.mp3"),
        SoundId.ACCEPT_SOUND to SoundResource("accept.mp3"),
        SoundId.MEDIA_PLAYBACK_OVERRIDE_WAITING_SOUND to SoundResource("media_playback_override_waiting.mp3"),
    )

    override fun resolve(soundId: SoundId): SoundResource {
        // An id missing from the table gives null, so the default entry is used. If DEFAULT_SOUND
        // were removed from the table, the non-null assertion would throw for every unmapped id.
        return sounds[soundId] ?: sounds[SoundId.DEFAULT_SOUND]!!
    }
}
