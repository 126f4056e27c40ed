package interaction

/**
 * A sound file to play, by its file name (SoundFileProvider maps each SoundId to one).
 */
data class SoundResource(val resourceName: String)
