/*
 * Plugin that, while started, observes the scenario history store. Whenever the scenario name list
 * includes the WearToPlayPreset name, it asks ScenarioStarter whether to start and hands any
 * trigger to generateScenario as a rule event. The listening flag guards start and stop, so the
 * observer is registered at most once and removed only if it was registered. The other history
 * callbacks are ignored.
 */
package scenario

import activity.ScenarioConfig
import scenario5.BluetoothActionHandler
import scenario.history.ScenarioHistoryItem
import scenario.history.ScenarioHistoryObserver
import scenario.history.ScenarioHistoryStore
import velmerex.MusicPresetScenario
import velmerex.Scenario
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.scenario4.BasePlugin
import settings.SettingsRepository
import app.scenario.storage.ScenarioTimeStore
import app.weather.WeatherRepo

class ScenarioController(
    contentsGenerator: BluetoothActionHandler,
    private val settingsRepo: SettingsRepository,
    private val scenarioStatusRepo: ScenarioHistoryStore,
    private val startADayRepo: ScenarioTimeStore,
) : BasePlugin(contentsGenerator), KoinComponent {

    private var listening = false

    /**
     * Resolved lazily through Koin on first access, which in this class happens only in
     * checkStartCondition, not at construction.
     */
    private val weatherRepo: WeatherRepo by inject()

    private val listener = object : ScenarioHistoryObserver {
        override fun onScenarioNameListChanged(scenarioNameList: List<String>) {
            // Runs on each list change that contains the preset name, not only when the name is
            // first added.
            if (scenarioNameList.contains(MusicPresetScenario.WearToPlayPreset.name)) {
                checkStartCondition()
            }
        }

        override fun onScenarioNameChanged(scenarioName: Scenario) {}

        override fun onScenarioConfigChanged(scenarioConfig: ScenarioConfig) {}

        // drop event
        override fun onHistoryItemChanged(scenarioHistoryItem: ScenarioHistoryItem) {}
    }

    override fun stop() {
        if (listening) {
            scenarioStatusRepo.removeObserver(listener)
            listening = false
        }
    }

    override fun start() {
        if (!listening) {
            listening = true
            scenarioStatusRepo.addObserver(listener)
        }
    }

    private fun checkStartCondition() {
        val trigger = ScenarioStarter.evaluate(settingsRepo, startADayRepo, weatherRepo)
        if (trigger != null) {
            // Only a non-null trigger starts a scenario; null means one of ScenarioStarter's
            // checks failed.
            generateScenario(trigger.toRuleEvent())
        }
    }

    /**
     * 依存性注入に必要なメソッド
     */
    override fun getKoin(): Koin {
        return super.getKoin()
    }
}
