/*
 * Upgrades saved scenario settings to the current storage layout and seeds default playback flags.
 * migrate runs three passes in turn. Availability choices become repository scenario state, area
 * conditions the current parser rejects are rewritten from the old format, and a stale
 * last-scenario name is removed. Data already in the new form is left alone, so repeated runs
 * change nothing further.
 */
package migration

import activity.ActivityType
import app.log.Logger
import app.scenario3.ToggleState
import app.settings.ScenarioAvailableTimeKey
import app.storage.StorageAccess
import music.scenario.PlaybackOverride
import music.scenario.ScenarioArea
import velmerex.AreaCondition
import velmerex.MusicPresetScenario
import velmerex.Scenario
import velmerex.ScenarioRepository
import velmerex.TimeCondition
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object ScenarioMigrator : KoinComponent {
    /**
     * Resolved through Koin on first use, which only happens when an availability value maps to a
     * scenario.
     */
    private val repository: ScenarioRepository by inject()

    /**
     * Removes the saved last-scenario name only when it is AfterWork or AfterCall; any other
     * stored name is kept.
     */
    private fun clearLastScenario() {
        val key = "scenario.lastscenario.scenarioname"
        if (StorageAccess.contains(key)) {
            val scenarioName = StorageAccess.getString(key, "")
            val scenarioNames = listOf("AfterWork", "AfterCall")
            if (scenarioName in scenarioNames) {
                StorageAccess.remove(key)
            }
        }
    }

    private fun migrateAreaConditions() {
        for (activityType in ActivityType.values()) {
            val scenario = Scenario.findByName(activityType.value)
            // スキップ
            if (scenario == null) continue

            val key = ScenarioArea.fromVelmeRex(scenario).keyName
            val origValue = StorageAccess.getString(key, null)
            if (origValue != null) {
                // A value the current parser accepts is left as is, so running this again does not
                // rewrite converted data.
                try {
                    AreaCondition.fromJsonString(origValue)
                } catch (_e: Exception) {
                    // 新形式で読めない場合は旧形式として変換する
                    val newValue = OldAreaCondition.decode(origValue).toJsonString()
                    StorageAccess.putString(key, newValue)
                }
            }
        }
    }

    private fun migrateAvailableTimes() {
        for (scenarioName in ScenarioSettingKey.values()) {
            val key = ScenarioAvailableTimeKey.forScenario(scenarioName.label).keyName
            // Empty means never set or already migrated, since each handled key is blanked below.
            val value = StorageAccess.getString(key, "")
            // スキップ
            if (value == null || value.isEmpty()) continue

            // Any of the three time choices turns the scenario on; NEVER and unknown text turn it
            // off and give no time condition.
            val toggleState =
                when (value) {
                    AvailableTime.ALWAYS.label -> ToggleState.TRUE
                    AvailableTime.WORK_TIME.label -> ToggleState.TRUE
                    AvailableTime.PRIVATE_TIME.label -> ToggleState.TRUE
                    AvailableTime.NEVER.label -> ToggleState.FALSE
                    else -> {
                        Logger.error("Invalid value: availableTime = $value")
                        ToggleState.FALSE
                    }
                }

            val timeCondition =
                when (value) {
                    AvailableTime.ALWAYS.label -> TimeCondition.Always
                    AvailableTime.WORK_TIME.label -> TimeCondition.WorkTime
                    AvailableTime.PRIVATE_TIME.label -> TimeCondition.PrivateTime
                    AvailableTime.NEVER.label -> null
                    else -> null
                }

            val mapper = ScenarioMapper()
            // When no scenario matches, the loop moves on without blanking the key, so the old
            // value stays stored.
            val scenario = mapper.toScenario(scenarioName.label)
            // スキップ
            if (scenario == null) continue

            // For example WorkTime gives playlistType TRUE and currentStatus WorkTime, while Never
            // sets only playlistType FALSE and keeps the current status.
            repository.createScenarioState(scenario).apply {
                playlistType = toggleState
                if (timeCondition != null) currentStatus = timeCondition
            }

            // 古いデータを削除
            StorageAccess.putString(key, "")
        }
    }

    /**
     * Writes false for a preset's playback override only when the key is absent, so an existing
     * choice survives; presets with no override are skipped.
     */
    private fun initDefaultFlag(preset: MusicPresetScenario) {
        val playbackOverride = PlaybackOverride.fromVelmeRex(preset)
        if (playbackOverride != null) {
            if (!StorageAccess.contains(playbackOverride.keyName)) {
                val key = playbackOverride.keyName
                StorageAccess.putBoolean(key, false)
            }
        }
    }

    fun migrate() {
        migrateAvailableTimes()
        migrateAreaConditions()
        clearLastScenario()
    }

    fun initDefaultFlags() {
        initDefaultFlag(MusicPresetScenario.RunningPreset)
        initDefaultFlag(MusicPresetScenario.GymPreset)
    }
}
