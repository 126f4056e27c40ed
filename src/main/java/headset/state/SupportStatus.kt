package headset.state

/** Support status. */
enum class SupportStatus {
    NOT_SUPPORTED, // Not supported.
    SUPPORTED      // Supported.
}
