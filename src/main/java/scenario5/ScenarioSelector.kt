/*
 * Decides whether a trigger (data source plus value) yields a scenario to run. selectScenario gets
 * a builder from ScenarioFactory, builds a scenario, finds the matching velmerex.Scenario by name
 * and asks whether media is playing. It then picks which scenario to evaluate and requires three
 * checks to pass: ScenarioChecker conditions, the playback override while media plays, and
 * ScenarioSettingsRule. A failure at any step returns null. selectScenarioAsync runs the same work
 * in a coroutine and passes the result to a callback.
 */
package scenario5

import activity.Scenario
import activity.Trigger
import app.log.Logger
import app.log.TagLogger
import app.scenario.ScenarioChecker
import app.scenario.ScenarioFactory
import app.scenario.ScenarioSource
import connection.ConnectionInfoRepository
import externalapp.ExternalAppUtil
import datetime2.DateTimeUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import musicapp.SystemMusicAppClient
import velmerex.ScenarioRepository
import velmerex.ScenarioSettingsRule
import myplace2.MyPlaceControllerProvider
import scenario.history.ScenarioHistoryStore
import settings.SettingsRepository

class ScenarioSelector(
    private val inputDataAggregator: TriggerManager,
    private val scenarioContextRepository: DataSourceStore,
    private val settingsRepo: SettingsRepository,
    private val systemMusicAppClient: SystemMusicAppClient,
    private val scenarioSettingsManager: ScenarioRepository,
    private val scenarioStatusRepo: ScenarioHistoryStore,
    private val connectionInfoRepo: ConnectionInfoRepository
) {

    companion object

    private val scenarioFactory = ScenarioFactory()

    private fun logSelectedScenario(scenario: Scenario) {
        TagLogger.logEvent("Scenario", title = "selectScenario", remarks = scenario.scenarioId)
    }

    suspend fun selectScenario(triggerDataSource: String, triggerValue: String): Scenario? {
        val trigger = Trigger(triggerDataSource, triggerValue)
        val scenarioBuilder = scenarioFactory.createScenario(trigger) ?: return null
        // This first build is used only to look up the velmerex entry by scenario name and to feed
        // the media-playing check; the scenario that is evaluated is chosen below.
        var scenario = scenarioBuilder.build() ?: return null
        val velmeRex =
            velmerex.Scenario.findByName(scenario.scenarioConfig.scenarioName)

        // With no velmerex entry for the name, media counts as not playing.
        val mediaPlaying = velmeRex?.let {
            ScenarioChecker.isMediaPlayingOn(
                it,
                scenarioSettingsManager,
                scenario,
                inputDataAggregator
            )
        } ?: false

        // Only a ScenarioSource builder takes getScenario() while media plays; in every other case
        // the builder is built again. A null from either path ends selection with null.
        scenario = if (mediaPlaying && scenarioBuilder is ScenarioSource) {
            scenarioBuilder.getScenario() ?: return null
        } else {
            scenarioBuilder.build() ?: return null
        }

        val isRuleMatched = ScenarioChecker.checkConditions(
            scenario,
            inputDataAggregator,
            scenarioContextRepository,
            DateTimeUtils,
            ExternalAppUtil,
            systemMusicAppClient,
            scenarioSettingsManager
        )

        // While media is playing, the music scenario must additionally pass the playback override check.
        val isMediaPlaybackOverrideRuleMatched = if (mediaPlaying) {
            // With no velmerex entry the override check passes.
            velmeRex?.let {
                ScenarioChecker.isScenarioNotActive(
                    it,
                    scenarioStatusRepo,
                    connectionInfoRepo
                )
            }
                ?: true
        } else {
            true // not playing continue
        }

        // Settings rules apply only to scenarios with a velmerex entry; otherwise this check
        // passes.
        val isScenarioSettingsMatched = velmeRex?.let {
            ScenarioSettingsRule.isScenarioMatched(
                it, scenarioSettingsManager,
                MyPlaceControllerProvider.getMyPlaceController(),
                settingsRepo,
                DateTimeUtils
            )
        } ?: true

        // All three checks must hold; only then is the choice recorded as a TagLogger event and
        // returned. Otherwise the three flags are logged and the result is null.
        if (isRuleMatched && isScenarioSettingsMatched && isMediaPlaybackOverrideRuleMatched) {
            Logger.v("selectScenario scenario=$scenario")
            logSelectedScenario(scenario)
            return scenario
        }

        Logger.v("selectScenario scenario=$scenario, isRuleMatched=$isRuleMatched, isScenarioSettingsMatched=$isScenarioSettingsMatched, isMediaPlaybackOverrideRuleMatched=$isMediaPlaybackOverrideRuleMatched")

        return null
    }

    fun selectScenarioAsync(triggerDataSource: String, triggerValue: String, callback: (Scenario?) -> Unit) {
        Logger.v("selectScenario triggerDataSource=$triggerDataSource triggerValue=$triggerValue")

        // Each call makes its own MainScope, so the callback runs on the main dispatcher once
        // selection finishes, and it also receives null results.
        MainScope().launch {
            val scenario = selectScenario(triggerDataSource, triggerValue)
            callback(scenario)
        }
    }
}
