package interaction

interface SoundMapper {
    /**
     * Returns null when no resource is mapped for the id.
     */
    fun resolve(soundId: SoundId): SoundResource?
}
