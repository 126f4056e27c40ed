/*
 * SettingsProvider implementation that declares nothing of its own except an empty companion.
 */
package app.settings2

class DefaultSettingsProvider : SettingsProvider {
    companion object
}
