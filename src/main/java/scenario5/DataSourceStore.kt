/*
 * Stores one scenario value per data source in the ScenarioContext table, together with the time
 * it was saved and the time it expires. findData returns the row only while the current time is
 * inside that window. saveData takes the window length from the caller, unless the time-lock
 * setting is off, in which case the window shrinks to the instant of saving.
 */
package scenario5

import app.config.SettingKey
import app.config.SettingsReader
import app.log.Logger.logD
import app.storage.db.ScenarioContext
import app.storage.db.ScenarioContextQueries
import app.storage.db.ScenarioDatabase
import kotlinx.datetime.Instant
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DataSourceStore(private val db: ScenarioDatabase) : KoinComponent {
    private val dao: ScenarioContextQueries by lazy { db.getScenarioContextQueries() }
    private val settings: SettingsReader by inject()

    private fun shouldSkipTimeLock(): Boolean {
        // The setting defaults to true, so the time lock stays on unless the setting is explicitly
        // false.
        val shouldSkip = !settings.getBoolean(SettingKey.TimeLockAfterScenarioEnabled, true)

        logD { if (shouldSkip) "No need to wait after scenario execution" else "Locked after scenario execution" }

        return shouldSkip
    }

    fun clearAll() {
        dao.deleteAll()
    }

    fun findData(dataSource: String, currentTime: Instant): ScenarioContext? {
        val nowTime = currentTime.toEpochMilliseconds()

        // Rows are looked up by data source alone; a missing row and a row outside its window both
        // give null.
        val dataEntity = dao.selectByDataSource(dataSource).executeAsOneOrNull() ?: return null

        // createdAtTime ~ expiresAtTime 사이에 있을때만 정상으로 친다.
        if (dataEntity.created_at_time > nowTime ||
            nowTime > dataEntity.expires_at_time
        ) {
            return null
        }

        return dataEntity
    }

    fun saveData(
        dataSource: String,
        value: String,
        timeLockDuration: Long,
        currentTime: Instant
    ) {
        val createdAtTime = currentTime.toEpochMilliseconds()

        // Example: a save at 1000 ms with a duration of 5000 expires at 6000; with the lock
        // skipped it expires at 1000, so only a lookup at exactly 1000 would find it.
        val expiresAtTime = if (shouldSkipTimeLock()) {
            createdAtTime
        } else {
            createdAtTime + timeLockDuration
        }

        dao.insert(
            appId = dataSource,
            scenario = value,
            createdAt = createdAtTime,
            expiresAt = expiresAtTime,
        )
    }
}
