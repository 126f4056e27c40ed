package app.settings2

/**
 * The type that DefaultSettingsProvider stands for; nothing is called on it.
 */
interface SettingsProvider
