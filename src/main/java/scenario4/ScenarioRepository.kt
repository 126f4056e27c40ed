/*
 * Opens a SettingsDatabase on the given driver, which defaults to createDatabase(). It keeps a
 * factory that builds a ScenarioExecutionHistory from an id and an optional date.
 */
package scenario4

import app.storage.db.SettingsDatabase
import com.squareup.sqldelight.db.SqlDriver

internal class ScenarioRepository(
        sqlDriver: SqlDriver = createDatabase()
) : ScenarioHistoryStore {

    private val database: SettingsDatabase =
            SettingsDatabase.create(sqlDriver)

    private val historyFactory: (String, Int?) -> ScenarioExecutionHistory =
            { scenarioId, lastRecommendationDate ->
                ScenarioExecutionHistory(scenarioId, lastRecommendationDate)
            }
}
