/*
 * Persists the last execution time as a long under one fixed storage key; reading before any write
 * yields 0L.
 */
package app.scenario.storage

import app.storage.StorageAccess

class PreferenceTimeStore : ScenarioTimeStore {
    companion object {
        const val REPO_SCENARIO_START_A_DAY_LAST_EXECUTED = "repo.scenario.startaday.lastexecuted"
    }

    override var lastExecuted: Long
        get() = StorageAccess.getLong(REPO_SCENARIO_START_A_DAY_LAST_EXECUTED, 0L) // 0L is default
        set(at) = StorageAccess.putLong(REPO_SCENARIO_START_A_DAY_LAST_EXECUTED, at)
}
