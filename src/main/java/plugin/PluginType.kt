/*
 * Pairs each plugin kind with a string value and a plugin name. fromPluginName returns the entry
 * whose pluginName equals the given string exactly, or null when none does.
 */
package plugin

enum class PluginType(
    val value: String,
    val pluginName: String
) {
    CALENDAR(
        value = "CALENDAR",
        pluginName = "CalendarStatusPlugin"
    ),
    SPEECH_DETECTION(
        value = "SPEECH_DETECTION",
        pluginName = "HpSpeechStatusPlugin"
    ),
    OTHER(
        value = "OTHER",
        pluginName = "Other"
    );

    companion object {
        fun fromPluginName(pluginName: String): PluginType? =
            PluginType.entries.firstOrNull { it.pluginName == pluginName }
    }
}
