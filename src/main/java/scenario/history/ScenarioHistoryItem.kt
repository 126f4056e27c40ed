/*
 * Record of one scenario run, saved and read back by the history store.
 */
package scenario.history

import app.scenario3.MusicApp

data class ScenarioHistoryItem(
    val scenarioName: String,
    val appName: MusicApp,
    val timestampMs: Long,
    val bleSessionId: String?,
)
