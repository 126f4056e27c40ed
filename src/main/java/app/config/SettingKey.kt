/*
 * Maps each setting to the literal string under which its value is stored, and SettingsReaderImpl
 * uses that string to look the value up.
 */
package app.config

/**
 * keyName is the stored key itself, so changing it makes the entry read a different stored value,
 * while renaming the entry alone does not.
 */
enum class SettingKey(val keyName: String) {
    ScenarioEventsEnabled("plugin.userstatus.ScenarioEventsEnabled"),
    IgnoreModelDenyListEnabled("settings.ignore.model.deny.list.enabled"),
    QuickActivityLogEnabled("settings.quick.activity.log.enabled"),
    AccelSensorLogEnabled("settings.accel.sensor.log.enabled"),
    CommLibLogEnabled("settings.commlib.log.enabled"),
    CommLibLogLevel("settings.sensorlib.debug.log.enabled"),
    OsNotificationDemoEnabled("plugin.userstatus.OsNotificationEnabled"),
    /**
     * Every entry from here down uses the debug.configuration.key prefix followed by its own entry
     * name.
     */
    TimeLockAfterScenarioEnabled("debug.configuration.key.TimeLockAfterScenarioEnabled"),
    OsNotificationCustomizeEnabled("debug.configuration.key.OsNotificationCustomizeEnabled"),
    OsNotificationReadTitleEnabled("debug.configuration.key.OsNotificationReadTitleEnabled"),
    OsNotificationReadSubtitleEnabled("debug.configuration.key.OsNotificationReadSubtitleEnabled"),
    OsNotificationReadMessageEnabled("debug.configuration.key.OsNotificationReadMessageEnabled"),
    PlaylistSettingsRecommendationRulesBypassEnabled("debug.configuration.key.PlaylistSettingsRecommendationRulesBypassEnabled")
}
