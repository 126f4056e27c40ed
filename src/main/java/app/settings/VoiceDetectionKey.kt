/*
 * Holds the single string key for the voice-detection setting.
 */
package app.settings

enum class VoiceDetectionKey(
    val keyName: String,
) {
    VoiceDetection("settings.voicedetection"),
}
