/*
 * Defines the closed set of scenarios, each holding a string value and default settings, and maps
 * a stored string back to its scenario object.
 */
package velmerex

sealed class Scenario(
    open val value: String,
    open val defaultSettings: ScenarioSettings
) {
    open val name: String get() = value

    companion object {
        /**
         * Exact, case-sensitive comparison against the five known values; any other string gives
         * null.
         */
        fun findByName(scenarioName: String): Scenario? {
            return when (scenarioName) {
                MusicPresetScenario.OnTheMovePreset.value -> MusicPresetScenario.OnTheMovePreset
                MusicPresetScenario.RunningPreset.value -> MusicPresetScenario.RunningPreset
                MusicPresetScenario.GymPreset.value -> MusicPresetScenario.GymPreset
                MusicPresetScenario.WearToPlayPreset.value -> MusicPresetScenario.WearToPlayPreset
                TimeSignalScenario.value -> TimeSignalScenario
                else -> null
            }
        }
    }

}
