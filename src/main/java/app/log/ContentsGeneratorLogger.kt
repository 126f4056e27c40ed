/*
 * Records app events to analytics, and in one case to a local user log, with each public method
 * turning app state into one analytics call. Most methods log right away, but
 * logIsMediaPlayingAfterInterval waits ten seconds in a coroutine before it reads the repository.
 * logMoveStart filters on its string arguments before it reaches the private transition helper.
 * logTimeSignal is the only method that writes to UserLogManager's repository as well as to
 * analytics.
 */
package app.log

import app.renritro.RenriTroRepo
import app.userlog2.LogType
import app.wearable.log.AnalyticsLogger
import app.wearable.log.AvailableTime
import datetime2.DateTimeUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import scenario5.SuspendReason
import userlog.UserLogManager

/**
 * 各種ログを記録するユーティリティ
 */
object ContentsGeneratorLogger {

    /**
     * HP状態遷移時のログ記録
     */
    private fun logHpTransition(before: domain.model.ActiveState, after: domain.model.ActiveState) {
        // The before state is sent as isMediaPlaying and the after state as isCalling.
        AnalyticsLogger.logMediaAndCall(
            isMediaPlaying = before,
            isCalling = after,
        )
    }

    /**
     * 一定時間経過後のメディア再生状態のログ記録
     */
    fun logIsMediaPlayingAfterInterval(renriTroRepo: RenriTroRepo, scenarioName: String) {
        // Each call starts a new MainScope that nothing cancels, so the delayed log still runs
        // after the caller has gone away.
        MainScope().launch {
            // Waits 10,000 ms, which is ten seconds, so the status read below reflects playback
            // after the scenario has started.
            delay(10_000)

            val renriTro = renriTroRepo.getStatus()

            // A null status means nothing is logged, and no retry is made.
            if (renriTro != null) {
                AnalyticsLogger.scenario(
                    isMediaPlaying = renriTro.isMediaPlaying,
                    scenarioName = scenarioName,
                )
            }
        }
    }

    fun logSettings(
        areaConditionIsOneOf: Boolean,
        isTimeSignalEnabled: Boolean,
        timeSignalTypeEnabled: Boolean,
        suspendReason: SuspendReason?,
    ) {
        AnalyticsLogger.logSettings(
            first = areaConditionIsOneOf,
            second = isTimeSignalEnabled,
            third = timeSignalTypeEnabled,
            suspendReason = suspendReason,
        )
    }

    fun logMoveStart(
        hpOverallStatus: domain.model.HpOverallStatus,
        dataSource: String,
        triggerValue: String,
    ) {
        // Both strings must match exactly; with any other data source or trigger, no event is
        // logged.
        if (dataSource == "activityEngine" && triggerValue == "start_to_move") {
            logHpTransition(
                before = hpOverallStatus.isMediaPlaying,
                after = hpOverallStatus.isCalling,
            )
        }
    }

    fun logTimeSignal(
        availableTime: AvailableTime,
        timeSignalTypeEnabled: Boolean,
        suspendReason: SuspendReason?,
    ) {
        AnalyticsLogger.availableTime(
            availableTime = availableTime,
            enabled = timeSignalTypeEnabled,
            suspendReason = suspendReason,
        )

        // When UserLogManager has no repository, only the analytics event is recorded and no local
        // log row is inserted.
        val callPlacement = UserLogManager.repository
        callPlacement?.apply {
            // The timestamp is taken only when a repository exists.
            val logDate = DateTimeUtils.currentTimeMillis()
            insert(LogType.TIME_SIGNAL, logDate)
        }
    }

    fun logMediaPlayingStatus(
        currentStatus: domain.model.HpOverallStatus?,
        dataSource: String?,
    ) {
        // Both values are needed; if either is null, the wear position is not reported.
        if (currentStatus != null && dataSource != null) {
            AnalyticsLogger.wearPosition(
                isWearLeft = currentStatus.isWearLeft,
                isWearRight = currentStatus.isWearRight,
                deviceName = dataSource,
            )
        }
    }
}
