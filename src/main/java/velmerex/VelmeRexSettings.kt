/*
 * Holds a music scenario's full configuration: the shared conditions plus the app chooser, the
 * playlist setting for each service and the playback override flag.
 */
package velmerex

import app.scenario3.MusicApp
import app.scenario3.ToggleState

/**
 * appName is a function rather than a value, so the app is chosen each time it is called; toString
 * prints the function object, not the chosen app.
 */
class VelmeRexSettings(
    override val areaCondition: AreaCondition,
    override val timeCondition: TimeCondition,
    override val scenarioEnabled: ToggleState,
    val appName: () -> MusicApp,
    val playlistSettings: PlaylistSettings,
    val mediaPlaybackOverrideEnabled: OnOff
) :
    ScenarioSettings {

    override fun toString(): String {
        return "DefaultVelmeRexSettings(areaCondition=$areaCondition, timeCondition=$timeCondition, scenarioEnabled=$scenarioEnabled, appName=$appName, playlistSettings=$playlistSettings, mediaPlaybackOverrideEnabled=$mediaPlaybackOverrideEnabled)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VelmeRexSettings) return false

        if (areaCondition != other.areaCondition) return false
        if (timeCondition != other.timeCondition) return false
        if (scenarioEnabled != other.scenarioEnabled) return false
        // Lambdas compare by identity, so two settings are equal only if they share the same
        // appName function instance; separately written but identical lambdas make them unequal.
        if (appName != other.appName) return false
        if (playlistSettings != other.playlistSettings) return false
        return mediaPlaybackOverrideEnabled == other.mediaPlaybackOverrideEnabled
    }

    override fun hashCode(): Int {
        var result = areaCondition.hashCode()
        result = 31 * result + timeCondition.hashCode()
        result = 31 * result + scenarioEnabled.hashCode()
        // The lambda hashes by identity too, which keeps hashCode consistent with the identity
        // check in equals.
        result = 31 * result + appName.hashCode()
        result = 31 * result + playlistSettings.hashCode()
        result = 31 * result + mediaPlaybackOverrideEnabled.hashCode()
        return result
    }
}
