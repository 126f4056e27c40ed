package interaction

interface SoundMapper {
    /**
     * An id with no resource of its own resolves to the default sound.
     */
    fun resolve(soundId: SoundId): SoundResource
}
