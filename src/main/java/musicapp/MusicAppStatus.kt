package musicapp

/**
 * Whether the system music app can be controlled from this app.
 */
enum class MusicAppStatus {
    AVAILABLE,
    UNAVAILABLE,
    Unsupported
}
