/*
 * Builds default settings for each scenario kind and uses them to find which activity types are
 * tied to a place. findPlaylistsForPlace resolves every ActivityType to a Scenario by its value,
 * builds fresh settings through createScenarioState and compares the place id in their area
 * condition.
 */
package velmerex

import activity.ActivityType
import app.myplace.MyPlaceRepository
import app.playlist.DefaultScenarioSettings
import app.playlist.MusicSettings
import app.playlist.MusicSettingsImpl
import app.playlist.ScenarioSettingsBase
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ScenarioRepositoryImpl : ScenarioRepository, KoinComponent {
    private val serviceLazy: Lazy<MyPlaceRepository> = inject()

    /**
     * AlwaysArea has no place and yields null, so it never matches; inside and outside conditions
     * both count as tied to their place.
     */
    private fun extractAreaText(areaCondition: AreaCondition): String? {
        return when (areaCondition) {
            is AreaCondition.AlwaysArea -> {
                null
            }
            is AreaCondition.InsideArea -> {
                areaCondition.myPlaceId
            }
            is AreaCondition.OutsideArea -> {
                areaCondition.myPlaceId
            }
        }
    }

    override fun findPlaylistsForPlace(myPlaceId: String): List<ActivityType> {
        // Settings are rebuilt on every call; types whose value names no scenario are dropped.
        return ActivityType.values().filterTo(mutableListOf()) {
            val scenario = Scenario.findByName(it.value)
            if (scenario == null) {
                false
            } else {
                val settings = createScenarioState(scenario)
                val areaText = extractAreaText(settings.mode)
                // Null-safe equals on String?, so null area text compares false.
                areaText.equals(myPlaceId)
            }
        }
    }

    override fun createPlaylistState(scenarioId: TimeSignalScenario): ScenarioSettingsBase {
        return DefaultScenarioSettings(scenarioId)
    }

    override fun createScenarioState(scenarioId: Scenario): ScenarioSettingsBase {
        return when (scenarioId) {
            is MusicPresetScenario -> createDefaultScenarioState(scenarioId)
            is TimeSignalScenario -> createPlaylistState(scenarioId)
        }
    }

    override fun createDefaultScenarioState(scenarioId: MusicPresetScenario): MusicSettings {
        return MusicSettingsImpl(scenarioId)
    }
}
