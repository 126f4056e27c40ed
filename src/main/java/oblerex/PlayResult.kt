package oblerex

/**
 * Represents the result of attempting to play a sound.
 *
 * This enum class defines the possible outcomes from a sound playback operation:
 * - [SUCCESS]: The sound played to completion.
 * - [CANCEL]: Playback was stopped before completion.
 * - [ERROR]: Playback failed.
 */
enum class PlayResult {
    /**
     * The when blocks in the result callbacks list all three values, so a new value needs a branch
     * in each.
     */
    SUCCESS, // Played completely.
    CANCEL, // Stopped before completion.
    ERROR // Playback failed.
}
