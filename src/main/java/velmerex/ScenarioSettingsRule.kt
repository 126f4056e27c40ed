/*
 * Decides whether a scenario applies right now by checking a place condition and then a clock
 * condition. isScenarioMatched gets a ScenarioSettingsBase from the ScenarioRepository, using a
 * different factory call for each scenario kind. It reads that object's mode as an AreaCondition
 * and checks it against MyPlaceController. Only if that passes does it check currentStatus as a
 * TimeCondition against DateTimeUtils.now(). Work time needs both the current weekday's setting to
 * be enabled and now to fall inside the workTime window. The object keeps no state of its own.
 */
package velmerex

import datetime2.DateTimeUtils
import myplace2.MyPlaceController
import velmerex.ScenarioSettings
import app.playlist.ScenarioSettingsBase
import app.settings.WeekdaySettingKey
import settings.SettingsRepository
import app.scenario3.ToggleState

object ScenarioSettingsRule {
    /**
     * An unknown place fails both InsideArea and OutsideArea, so OutsideArea is not just the
     * negation of InsideArea, and isInside is consulted only for places the controller knows.
     */
    private suspend fun isAreaConditionMatched(
        areaCondition: AreaCondition,
        myPlaceController: MyPlaceController
    ): Boolean {
        return when (areaCondition) {
            is AreaCondition.AlwaysArea -> true
            is AreaCondition.InsideArea -> {
                val place = areaCondition.myPlaceId
                if (!myPlaceController.isKnownPlace(place)) {
                    false
                } else {
                    myPlaceController.isInside(place)
                }
            }
            is AreaCondition.OutsideArea -> {
                val place = areaCondition.myPlaceId
                if (!myPlaceController.isKnownPlace(place)) {
                    false
                } else {
                    !myPlaceController.isInside(place)
                }
            }
        }
    }

    private suspend fun isScenarioConditionMatched(
        scenarioSettingsRepo: ScenarioSettingsBase,
        myPlaceController: MyPlaceController,
        settingsRepo: SettingsRepository,
        dateTimeUtil: DateTimeUtils
    ): Boolean {
        // The area check comes first and short-circuits, so the clock and weekday settings are not
        // read when the place check fails.
        val areaConditionMatched =
            isAreaConditionMatched(scenarioSettingsRepo.mode, myPlaceController)
        if (!areaConditionMatched) {
            return false
        }
        return isTimeConditionMatched(scenarioSettingsRepo.currentStatus, settingsRepo, dateTimeUtil)
    }

    /**
     * Uses the same area-then-time order as isScenarioConditionMatched and serves the
     * TimeSignalScenario branch.
     */
    private suspend fun isSettingConditionMatched(
        scenarioSettingsRepo: ScenarioSettingsBase,
        myPlaceController: MyPlaceController,
        settingsRepo: SettingsRepository,
        dateTimeUtil: DateTimeUtils
    ): Boolean {
        val areaConditionMatched =
            isAreaConditionMatched(scenarioSettingsRepo.mode, myPlaceController)
        if (!areaConditionMatched) {
            return false
        }
        return isTimeConditionMatched(scenarioSettingsRepo.currentStatus, settingsRepo, dateTimeUtil)
    }

    private fun isTimeConditionMatched(
        timeCondition: TimeCondition,
        settingsRepo: SettingsRepository,
        dateTimeUtil: DateTimeUtils
    ): Boolean {
        // CustomTime compares only hour and minute and ignores the day, while WorkTime and
        // PrivateTime also depend on the weekday setting.
        return when (timeCondition) {
            is TimeCondition.Always -> true
            is TimeCondition.WorkTime -> isWorkTimeActive(settingsRepo, dateTimeUtil)
            is TimeCondition.PrivateTime -> !isWorkTimeActive(settingsRepo, dateTimeUtil)
            is TimeCondition.CustomTime -> {
                val now = dateTimeUtil.now()
                timeCondition.isWithin(now.hour, now.minute)
            }
        }
    }

    private fun isWorkTimeActive(settingsRepo: SettingsRepository, dateTimeUtil: DateTimeUtils): Boolean {
        // The time is read once, so the weekday and the hour and minute come from the same
        // instant.
        val now = dateTimeUtil.now()
        // 指定した曜日において平日設定が有効か
        val isCurrentDay: Boolean = settingsRepo.isEnabled(
            WeekdaySettingKey.FACTORY.fromDayOfWeek(now.dayOfWeek)
        )
        // For example, on a day whose weekday setting is disabled this returns false even inside
        // workTime, so PrivateTime then matches all day.
        return isCurrentDay && settingsRepo.workTime.isWithin(now.hour, now.minute)
    }

    suspend fun isScenarioMatched(
        scenarioId: Scenario,
        scenarioSettingRepoManager: ScenarioRepository,
        myPlaceController: MyPlaceController,
        settingsRepo: SettingsRepository,
        dateTimeUtil: DateTimeUtils
    ): Boolean {
        return when (scenarioId) {
            is MusicPresetScenario -> {
                // Music preset scenarios are evaluated against the default state that the
                // repository builds.
                val scenarioEntity: ScenarioSettingsBase =
                    scenarioSettingRepoManager.createDefaultScenarioState(scenarioId)
                val isScenarioEnabled = isScenarioConditionMatched(
                    scenarioEntity,
                    myPlaceController,
                    settingsRepo,
                    dateTimeUtil
                )
                isScenarioEnabled
            }
            is TimeSignalScenario -> {
                // The time signal scenario takes its state from createPlaylistState instead.
                val scenarioEntity: ScenarioSettingsBase =
                    scenarioSettingRepoManager.createPlaylistState(scenarioId)
                isSettingConditionMatched(
                    scenarioEntity,
                    myPlaceController,
                    settingsRepo,
                    dateTimeUtil
                )
            }
        }
    }

    /**
     * Only ToggleState.TRUE counts as enabled, and any other playlistType gives false.
     * isScenarioMatched does not call this method.
     */
    fun isScenarioEnabled(
        scenarioSettingsRepo: ScenarioSettingsBase
    ): Boolean {
        return scenarioSettingsRepo.playlistType == ToggleState.TRUE
    }
}
