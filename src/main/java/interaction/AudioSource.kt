package interaction

/**
 * A sound named by its file, played before or instead of speech.
 */
data class AudioSource(val value: String) : SoundSource() {
    fun resource(): String = value

    fun resourceId(): String = value
}
