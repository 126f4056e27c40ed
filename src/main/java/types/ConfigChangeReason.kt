package types

/** Why the sensor configuration changed (byte 1 of the config-changed event). */
enum class ConfigChangeReason {
    SOUND_AR_APP,
    DEVICE_SETTING,
    CALLING,
}
