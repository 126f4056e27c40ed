/*
 * Watches scenario history and posts a demo incoming-message notification ten seconds after an
 * "OnTheMove" history item arrives, but only while the demo setting is enabled. It acts as a
 * ScenarioHistoryStore observer, so callbacks arrive only between registerListener and
 * unregisterListener. Name, config and name-list changes are ignored. The title and message are
 * resolved when the delayed post runs. The built notification goes to DemoNotificationPoster,
 * which forwards it to whatever handler is set at that moment.
 */
package demo

import activity.ScenarioConfig
import app.config.SettingKey
import app.config.SettingsReader
import app.log.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import localization.LanguageUtils
import localization.SupportedLocale
import velmerex.Scenario
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import scenario.history.ScenarioHistoryItem
import scenario.history.ScenarioHistoryObserver
import scenario.history.ScenarioHistoryStore

/**
 * Demo scenario executor that monitors scenario status changes and executes demo scenarios.
 */
class DemoScenarioExecutor(
    scenarioStatusRepo: ScenarioHistoryStore,
    coroutineDispatcher: CoroutineDispatcher
) : ScenarioHistoryObserver, KoinComponent {
    private val statusRepo = scenarioStatusRepo
    /**
     * Launched posts run on this scope independently of observer registration, so unregistering
     * does not stop a post already waiting.
     */
    private val coroutineScope = CoroutineScope(coroutineDispatcher)

    /**
     * IDs of the texts shown by the demo scenarios.
     */
    enum class DemoScenarioId {
        ON_THE_MOVE_TITLE,
        ON_THE_MOVE_MESSAGE
    }

    /**
     * Resolved through Koin on first access.
     */
    private val settings: SettingsReader by inject()

    /**
     * Get localized text directly based on detected language.
     */
    private fun getLocalizedText(id: DemoScenarioId): String {
        // Language is detected on every call, so the title and message are each looked up
        // separately.
        val languageUtils = LanguageUtils()
        val detectedLanguage = languageUtils.detectLanguage()
        val isJapanese = detectedLanguage == SupportedLocale.JAPANESE

        return when (id) {
            // The title is the same for every language; only the message has a Japanese variant.
            DemoScenarioId.ON_THE_MOVE_TITLE -> "Haruka Mori"
            DemoScenarioId.ON_THE_MOVE_MESSAGE -> {
                if (isJapanese) "このあと、ちょっと電話したいな"
                else "Can I call you later?"
            }
        }
    }
    override fun onScenarioNameChanged(scenarioName: Scenario) {
        // No-op for demo scenarios
    }

    override fun onScenarioConfigChanged(scenarioConfig: ScenarioConfig) {
        // No-op for demo scenarios
    }

    override fun onScenarioNameListChanged(scenarioNameList: List<String>) {
        // No-op for demo scenarios
    }

    override fun onHistoryItemChanged(scenarioHistoryItem: ScenarioHistoryItem) {
        // The setting is read for each item and counts as off when absent.
        if (!settings.getBoolean(SettingKey.OsNotificationDemoEnabled, false)) return

        Logger.d("received ${scenarioHistoryItem.scenarioName}")
        if (scenarioHistoryItem.scenarioName == "OnTheMove") {
            coroutineScope.launch {
                // 10000 ms, that is 10 seconds after the history item was received.
                delay(10000)

                DemoNotificationPoster.postTestNotification(
                    NotificationFactory.createDemoNotification(
                        "com.example.demo.onthemove",
                        getLocalizedText(DemoScenarioId.ON_THE_MOVE_TITLE),
                        getLocalizedText(DemoScenarioId.ON_THE_MOVE_MESSAGE)
                    )
                )
            }
        }
    }

    fun registerListener() {
        statusRepo.addObserver(this)
    }

    fun unregisterListener() {
        statusRepo.removeObserver(this)
    }

    companion object {
        /**
         * Lists the same package id that onHistoryItemChanged passes to the factory.
         */
        private val packageNames: List<String> = listOf(
            "com.example.demo.onthemove"
        )

        /**
         * Get all predefined demo package names.
         */
        fun getPackageNames(): List<String> {
            // Returns the shared list instance rather than a copy.
            return packageNames
        }
    }
}
