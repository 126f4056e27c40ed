package types

/** The state a sensor reports with its type; NONE when it reports nothing beyond the type. */
enum class ConfigState {
    NONE,
}
