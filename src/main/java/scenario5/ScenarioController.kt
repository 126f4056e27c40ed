/*
 * Runs scenario playback from trigger to logging. Incoming ScenarioData either updates
 * TriggerManager conditions or fires triggers, and onTrigger runs ScenarioSelector, queues the
 * chosen notification and asks mediation to play. When mediation grants a session, onMediationOk
 * creates an ExecutionContext and executeScenario takes queued items by that priority, first
 * waiting on a QuickAccess connection for some music apps, then hands them to ScenarioExecutor.
 * onResult logs each outcome, saves history, and either chains to the next queued item or calls
 * finishPlay to end the session. The active flag, set by start and cleared by stop, gates the
 * trigger, mediation and QuickAccess paths.
 */
package scenario5

import activity.ScenarioConfig
import app.ble.command.HeadphoneMessage
import app.ble3.BleController
import app.renritro.RenriTroRepo
import app.log.ContentsGeneratorLogger
import app.log.LogLevel
import app.log.LogLevel.Debug
import app.log.LogLevel.Verbose
import app.log.Logger.log
import app.mediation.MediationManager
import app.mediation.PlayBlockReason
import app.scenario.storage.ScenarioTimeStore
import app.scenario3.MusicApp
import app.scenario3.ScenarioName
import app.scenario3.ScenarioRegistry
import app.scenario3.ScenarioType
import app.userlog2.LogType
import app.wearable.log.AnalyticsLogger
import app.wearable.log.AvailableTime
import callstate.CallStatusMonitor
import connection.ConnectionInfoRepository
import datetime2.DateTimeUtils
import interaction.SoundPlayer
import judgment.JudgmentPublisher
import musicapp.SystemMusicAppClient
import velmerex.MusicPresetScenario
import velmerex.OnOff
import velmerex.Scenario
import velmerex.ScenarioRepository
import velmerex.ScenarioSettingsRule
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import scenario.history.ScenarioHistoryItem
import scenario.history.ScenarioHistoryStore
import scenario5.ScenarioExecutor.ScenarioResult.Canceled as CANCELED
import scenario5.ScenarioExecutor.ScenarioResult.Completed as COMPLETED
import scenario5.ScenarioExecutor.ScenarioResult.Interrupted as INTERRUPTED
import scenario5.ScenarioExecutor.ScenarioResult.Skipped as SKIPPED
import scenario5.ScenarioExecutor.ScenarioResult.Unavailable as UNAVAILABLE
import settings.SettingsRepository
import userlog.UserLogManager

/**
 * シナリオ実行全体のコーディネーター。
 * 各クライアントインタフェースをまとめて集約し、
 * トリガーの受け取り、Mediation 要求、QuickAccess 接続/再生の分岐、
 * ScenarioExecutor の実行、および結果の永続保存とロギングまでを担う。
 */
class ScenarioController(
    private val bleConnectionManager: BleController,
    mediator: MediationManager,
    private val interactionHandler: SoundPlayer,
    private val settingsRepo: SettingsRepository,
    private val scenarioStatusRepo: ScenarioHistoryStore
) : BluetoothActionHandler, KoinComponent, TriggerManager.TriggerObserver,
    MediationHandler.MediationListener, ScenarioExecutor.ResultListener {
    // 実行中フラグ
    private var active: Boolean = false

    // Mediation から再生許可を受けたセッションの ExecutionContext
    private var executionContext: ExecutionContext? = null

    // 現在実行中の ScenarioExecution (ログ記録用)
    private var activeScenario: ScenarioExecution? = null

    // Mediation に requestPlay した ScenarioConfig
    private var activeRequest: ScenarioConfig? = null

    private val renriTroRepo by inject<RenriTroRepo>()
    private val connectionInfoRepo by inject<ConnectionInfoRepository>()
    /**
     * Holds the current condition values; the controller registers itself as its observer in start
     * and removes itself in stop.
     */
    private val triggerManager = TriggerManager()
    /**
     * Wraps the injected mediator. Its listener is set in start and cleared in stop, so mediation
     * callbacks reach this class only while started.
     */
    private val mediationHandler = MediationHandler(mediator)
    private val scenarioDataSource by inject<DataSourceStore>()
    /**
     * Shares the same sound player and BLE controller as this class. Its results come back through
     * onResult once start has set the listener.
     */
    private val scenarioExecutor = ScenarioExecutor(
        interactionHandler,
        bleConnectionManager,
        scenarioDataSource
    )
    /**
     * Pending notifications. They are added in onTrigger, taken by priority in executeScenario,
     * and removed when mediation waits, when they expire, or on start and stop.
     */
    private val notificationQueue = NotificationQueue()
    private val scenarioRepository by inject<ScenarioRepository>()
    /**
     * Reads conditions from the same triggerManager instance that setListener updates, so
     * condition changes affect later selections.
     */
    private val scenarioSelector = ScenarioSelector(
        triggerManager,
        scenarioDataSource,
        settingsRepo,
        get<SystemMusicAppClient>(),
        scenarioRepository,
        scenarioStatusRepo,
        connectionInfoRepo
    )

    /**
     * Reset in start and disposed in stop. Its callbacks re-enter executeIfQuickAccessConnected.
     */
    private val quickAccessConnection =
        QuickAccessConnectionHelper(bleConnectionManager)
    private val judgmentPublisher by inject<JudgmentPublisher>()
    private val scenarioTimeStore by inject<ScenarioTimeStore>()


    /**
     * QuickAccess が接続中でスマートフォンがビジーでない場合はシナリオを開始し、
     * それ以外の場合は executeScenario をやり直す
     */
    private fun executeIfQuickAccessConnected(
        response: QuickAccessConnectionHelper.QuickAccessConnectionResponse,
        isMediaPlaybackOverrideEnabled: Boolean,
        notification: NotificationQueue.NotificationItem,
        executionContext: ExecutionContext
    ) {
        // The QuickAccess callback can arrive after stop. In that case the granted session is
        // closed instead of starting playback.
        if (!active) {
            finishPlay()
            return
        }
        // The notification item was already taken from the queue, so on this branch it is dropped.
        // executeScenario then takes the next item of the same priority or finishes the session.
        if (response.isConnected && !CallStatusMonitor.isBusy(isMediaPlaybackOverrideEnabled)) {
            log(
                LogLevel.Debug,
                "${notification.scenarioConfig?.requiredAppName}: QuickAccess is connected and smartphone is not busy. Proceeding with scenario execution."
            )
            startScenario(executionContext, notification)
        } else {
            executeScenario(executionContext)
        }
    }

    // Mediation の結果拒否に応じたロギング/分析を行う。
    private fun handleRefusal(reason: PlayBlockReason) {
        log(Debug, "handleRefusalNotification: reason $reason activeRequest = $activeRequest")
        val request = activeRequest
        // Cleared before use so that a later refusal cannot be attributed to the same request
        // again.
        activeRequest = null
        // With no pending request, the refusal is published as OTHER.
        val scenarioName =
            if (request != null) ScenarioType.fromScenarioName(request.scenarioName) else ScenarioType.OTHER
        // Only user-status refusals are published and logged as analytics. Any other reason
        // produces just the debug log above.
        if (reason is PlayBlockReason.UserStatusBlocked) {
            judgmentPublisher.notifyRefusal(scenarioName, reason.reason)
            // The music-specific refusal log needs both a required app name and a MUSIC scenario
            // type.
            request?.requiredAppName?.let { musicApp ->
                if (scenarioName == ScenarioType.MUSIC) {
                    logRefusedVelmeRex(
                        request.scenarioName,
                        musicApp.value,
                        reason,
                        request.isMediaPlaybackOverrideEnabled
                    )
                }
            }
        }
    }

    /**
     * True only for an on-ear first-wear event while the ignore flag is still unset. onTrigger
     * sets that flag, so this matches once.
     */
    private fun isFirstWearAfterSetup(dataSource: String, triggerValue: String): Boolean =
        dataSource == DATA_SOURCE_FIRST_TIME_WEAR &&
                triggerValue == DATA_VALUE_ON_EAR &&
                !settingsRepo.hasIgnoredFirstWear()

    // ScenarioExecutor の結果をログへ記録する
    private fun handleScenarioResult(
        executionResult: ScenarioExecutor.ScenarioResult,
        scenario: ScenarioExecution
    ) {
        // The logging path depends on the kind of execution recorded by startScenario.
        when (scenario) {
            is ScenarioExecution.VelmeRexExecution -> {
                logVelmeRexResult(
                    executionResult,
                    scenario.scenarioName,
                    scenario.requiredAppName.value,
                    scenario.isMusicOverrideAllowed,
                )
                // The media-playing-after-interval log is written only for completed music runs.
                if (executionResult == COMPLETED) {
                    ContentsGeneratorLogger.logIsMediaPlayingAfterInterval(renriTroRepo, scenario.scenarioName)
                }
            }

            is ScenarioExecution.SpeakScenarioExecution ->
                handleSpeakScenarioResult(
                    executionResult,
                    scenario.scenarioName
                )
        }
        // Logged for every result of every execution kind, after the kind-specific logging.
        ContentsGeneratorLogger.logMediaPlayingStatus(
            renriTroRepo.getStatus(),
            connectionInfoRepo.deviceInfo.modelName
        )
    }

    private fun logVelmeRexResult(
        executionResult: ScenarioExecutor.ScenarioResult,
        scenarioName: String,
        appName: String, isMusicOverrideAllowed: Boolean,
    ) {
        // Splits the result into a success flag and an optional suspend reason, both of which go
        // to analytics.
        val (isSuccess, reason) = executionResult.toExecutionResultPair()
        logVelmeRexExecution(
            isSuccess,
            reason,
            scenarioName,
            appName,
            executionResult is COMPLETED,
            isMusicOverrideAllowed,
        )
    }

    /**
     * Shared by the result path and the refusal path. It writes analytics and a user-log entry for
     * music presets.
     */
    private fun logVelmeRexExecution(
        isSuccess: Boolean,
        reason: SuspendReason?,
        scenarioName: String,
        appName: String,
        isPlaybackGuaranteed: Boolean,
        isMusicOverrideAllowed: Boolean,
    ) {
        log(
            Debug,
            "logVelmeRexExecution $isSuccess, $reason, $scenarioName, $appName"
        )
        // If the name is unknown, nothing is logged beyond the debug line.
        val requiredPreset = Scenario.findByName(
            scenarioName
        ) ?: return
        val scenarioState =
            scenarioRepository.createScenarioState(requiredPreset)
        val timeCondition = scenarioState.currentStatus
        val musicApp = ScenarioRegistry.findApp(appName)
        // Only music presets with a registered app are logged. Any other scenario reaching here
        // writes nothing further.
        if (requiredPreset is MusicPresetScenario && musicApp != null) {
            AnalyticsLogger
                .logTimeCondition(
                    requiredPreset,
                    timeCondition,
                    musicApp,
                    isSuccess,
                    reason,
                    isPlaybackGuaranteed,
                    isMusicOverrideAllowed,
                )
            // This when is used as a value, so it must cover every MusicPresetScenario. A new
            // preset needs a LogType branch here.
            val logType = when (requiredPreset) {
                MusicPresetScenario.WearToPlayPreset -> LogType.WEAR_TO_PLAY
                MusicPresetScenario.OnTheMovePreset -> LogType.ON_THE_MOVE
                MusicPresetScenario.RunningPreset -> LogType.RUNNING
                MusicPresetScenario.GymPreset -> LogType.GYM
            }
            // If the user-log repository is null, the insert is skipped.
            UserLogManager.repository?.insert(logType, DateTimeUtils.currentTimeMillis())
        }
    }

    /**
     * Refusals are always logged as unsuccessful and not playback-guaranteed, with the mediation
     * block reason wrapped as the suspend reason.
     */
    private fun logRefusedVelmeRex(
        scenarioName: String,
        appName: String, reason: PlayBlockReason,
        isMusicOverrideAllowed: Boolean,
    ) {
        logVelmeRexExecution(
            false,
            SuspendReason.SuspendedByMediatorWait(reason),
            scenarioName,
            appName,
            false,
            isMusicOverrideAllowed,
        )
    }

    private fun handleSpeakScenarioResult(
        executionResult: ScenarioExecutor.ScenarioResult,
        scenarioName: String
    ) {
        val (isSuccess, reason) = executionResult.toExecutionResultPair()
        // The registry lookup picks which settings are logged. Only TIME_SIGNAL and START_A_DAY
        // produce analytics.
        val scenarioType = ScenarioRegistry.findScenario(scenarioName)
        when (scenarioType) {
            ScenarioName.TIME_SIGNAL -> {
                val requiredPreset = Scenario.findByName(
                    scenarioName
                ) ?: return
                val scenarioState =
                    scenarioRepository.createScenarioState(requiredPreset)
                val timeCondition = scenarioState.currentStatus
                // The current time condition string is mapped through toScenarioAvailableTime. An
                // unmapped string returns early and writes no time-signal log.
                val availableTime =
                    timeCondition.value.toScenarioAvailableTime()
                        ?: return
                ContentsGeneratorLogger.logTimeSignal(
                    availableTime,
                    isSuccess,
                    reason
                )
            }
            ScenarioName.START_A_DAY -> {
                // START_A_DAY logs whether the start and end time settings are enabled, together
                // with the outcome.
                val startTime = settingsRepo.isStartTimeEnabled()
                val endTime = settingsRepo.isEndTimeEnabled()
                ContentsGeneratorLogger.logSettings(startTime, endTime, isSuccess, reason)
            }
            else -> {
                // Other speak scenarios reach here and only get a debug line.
                log(Debug, "Invalid scenario name: $scenarioType")
            }
        }
    }

    private fun sendScenarioFiredCommand(
        dataSource: String,
        triggerValue: String
    ) {
        // Runs only for the on-ear first-wear trigger. It is called before the first-wear ignore
        // check in onTrigger, so it also runs for the ignored event.
        if (dataSource != DATA_SOURCE_FIRST_TIME_WEAR || triggerValue != DATA_VALUE_ON_EAR) return
        val capabilityFlags = connectionInfoRepo.capabilities
        // Null capabilities count as unsupported, because the comparison with true fails.
        if (capabilityFlags?.isScenarioFiredSupported == true) {
            log(Debug, "send ScenarioFiredCommand")
            bleConnectionManager.sendCommand(HeadphoneMessage.StopRequest)
        } else {
            log(Debug, "ScenarioFiredCommand not supported")
        }
    }

    // 実行済みシナリオを履歴に保存する
    private fun saveExecutedScenario(
        scenarioName: String,
        appName: MusicApp
    ) {
        // Recorded as the last scenario, with the current time and the connected device id.
        log(Verbose, "saveExecutedScenarioData scenarioName=$scenarioName appName=$appName")
        val executedAt = DateTimeUtils.currentTimeMillis()
        scenarioStatusRepo.saveLastScenario(
            ScenarioHistoryItem(
                scenarioName,
                appName,
                executedAt,
                connectionInfoRepo.connectedDeviceId
            )
        )
    }

    // 現在の playback を終了し実行コンテキストを閉じる
    private fun finishPlay() {
        log(Verbose, "sendFinishPlay executionContext=${executionContext}")
        // Focus is abandoned only if something is currently playing.
        if (interactionHandler.isPlaying()) {
            interactionHandler.abandonFocus()
        }
        // The field is nulled before the context is used. A repeated finishPlay then neither
        // re-notifies the executed names nor cancels the session twice.
        executionContext?.let { context ->
            executionContext = null
            // The names collected by startScenario during this session are passed to the history
            // store before mediation is cancelled.
            scenarioStatusRepo.notifyScenarioNameList(
                context.executedScenarioList
            )
            mediationHandler.cancelMediation(context.sessionId)
        }
        // Cleared even when there was no context, so a late onResult only hits the null branch and
        // logs nothing.
        activeScenario = null
    }



    private fun ScenarioExecutor.ScenarioResult.toExecutionResultPair(): Pair<Boolean, SuspendReason?> {
        val isSuccess = this == CANCELED
        // This when has no else, so the result type must be exhaustive. A new result type needs a
        // branch here.
        val reason = when (this) {
            CANCELED -> null
            COMPLETED -> null
            SKIPPED -> SuspendReason.DeviceBusy
            UNAVAILABLE -> SuspendReason.AudioFocusLoss
            is ScenarioExecutor.ScenarioResult.Error -> SuspendReason.Error(this.errorReason)
            INTERRUPTED -> SuspendReason.Timeout
        }
        return isSuccess to reason
    }

    /**
     * Maps the time-condition string to AvailableTime. Any other string, including empty, gives
     * null, and the time-signal log is skipped.
     */
    private fun String.toScenarioAvailableTime(): AvailableTime? = when (this) {
        "WorkTime" -> AvailableTime.WorkTime
        "PrivateTime" -> AvailableTime.PrivateTime
        "Always" -> AvailableTime.Always
        "Never" -> AvailableTime.Never
        else -> null
    }

    /**
     * Records what startScenario launched so onResult can log and save it. Music presets with an
     * app get VelmeRexExecution; all other scenarios get SpeakScenarioExecution.
     */
    sealed class ScenarioExecution {
        data class VelmeRexExecution(
            val scenarioName: String,
            val requiredAppName: MusicApp,
            val isMusicOverrideAllowed: Boolean,
        ) : ScenarioExecution()
        data class SpeakScenarioExecution(val scenarioName: String) : ScenarioExecution()
    }

    // Mediation のセッションごとの実行コンテキスト
    private data class ExecutionContext(
        val priorityValue: Int,
        val sessionId: Byte,
        var executionCount: Int = 0,
        var executedScenarioList: MutableList<String> = mutableListOf()
    )

    private fun executeScenario(executionContext: ExecutionContext) {
        log(Verbose, "executeScenario executionContext=$executionContext")
        val isSpeakerphoneOn = CallStatusMonitor.isSpeakerphoneOn
        val isCallingFromDevice = CallStatusMonitor.isCallingFromDevice
        /**
         * A speakerphone or device call ends the whole session, not just this item.
         */
        if (!active || isSpeakerphoneOn || isCallingFromDevice) {
            log(Debug, "executeScenario is canceled: isActive=$active, isSpeakerphoneOn=$isSpeakerphoneOn, isCallingFromDevice=$isCallingFromDevice")
            finishPlay()
            return
        }
        /**
         * Only items with the session's priority are taken. An empty result means nothing is left,
         * and the session closes.
         */
        val notificationItem =
            notificationQueue.takeByPriority(executionContext.priorityValue)
        if (notificationItem == null) {
            finishPlay()
            return
        }
        log(
            Verbose,
            "executeScenario scenarioConfig=${notificationItem.scenarioConfig} createdAt=${notificationItem.createdAt} notification=${notificationItem.notification}"
        )
        /**
         * Null when there is no config, no name, or an unknown name. Such items are treated as
         * non-music here.
         */
        val scenarioData = notificationItem.scenarioConfig?.scenarioName?.let { scenarioName ->
            Scenario.findByName(scenarioName)
        }
        /**
         * For music presets, this reads the enabled status of the default scenario state. All
         * other scenarios use false, which affects the busy check in
         * executeIfQuickAccessConnected.
         */
        val isMediaPlaybackOverrideEnabled =
            if (scenarioData is MusicPresetScenario) {
                val scenarioState =
                    scenarioRepository.createDefaultScenarioState(scenarioData)
                OnOff.toBoolean(scenarioState.getEnabledStatus())
            } else {
                false
            }
        /**
         * QQMusic, Spotify and Endel wait asynchronously for a QuickAccess response before
         * starting. Any other app, or a missing config, starts immediately.
         */
        when (notificationItem.scenarioConfig?.requiredAppName) {
            MusicApp.QQMusic -> {
                quickAccessConnection.waitFor0007 { response ->
                    executeIfQuickAccessConnected(
                        response,
                        isMediaPlaybackOverrideEnabled,
                        notificationItem,
                        executionContext
                    )
                }
            }

            MusicApp.Spotify -> {
                quickAccessConnection.waitFor0001 { response ->
                    executeIfQuickAccessConnected(
                        response,
                        isMediaPlaybackOverrideEnabled,
                        notificationItem,
                        executionContext
                    )
                }
            }

            MusicApp.Endel -> {
                quickAccessConnection.waitFor0002 { response ->
                    executeIfQuickAccessConnected(
                        response,
                        isMediaPlaybackOverrideEnabled,
                        notificationItem,
                        executionContext
                    )
                }
            }

            else -> {
                startScenario(executionContext, notificationItem)
            }
        }
    }

    private fun startScenario(
        executionContext: ExecutionContext,
        notificationItem: NotificationQueue.NotificationItem
    ) {
        // Counted before execution, even for items with no config, so every started item counts
        // toward the chaining limit in onResult.
        executionContext.executionCount += 1
        notificationItem.scenarioConfig?.let { scenarioConfig ->
            val scenarioData =
                Scenario.findByName(
                    scenarioConfig.scenarioName
                )
            // Takes the music path only when the preset is a music preset and an app is required.
            // Otherwise the run is logged as a speak scenario.
            if (scenarioData is MusicPresetScenario && scenarioConfig.requiredAppName != null) {
                // The extra headphone command is sent only for the wear-to-play preset on devices
                // that report the capability.
                if (MusicPresetScenario.WearToPlayPreset.name == scenarioConfig.scenarioName &&
                    connectionInfoRepo.capabilities?.isScenarioFiredSupported == true
                ) {
                    log(Debug, "send ScenarioFiredCommand")
                    bleConnectionManager.sendCommand(HeadphoneMessage.StopRequest)
                } else {
                    log(Debug, "ScenarioFiredCommand not supported or not ${MusicPresetScenario.WearToPlayPreset.name}")
                }
                scenarioStatusRepo.notifyScenarioConfig(scenarioConfig)

                activeScenario =
                    ScenarioExecution.VelmeRexExecution(
                        scenarioName = scenarioConfig.scenarioName,
                        requiredAppName = scenarioConfig.requiredAppName,
                        isMusicOverrideAllowed = scenarioConfig.isMediaPlaybackOverrideEnabled
                    )
            } else {
                activeScenario =
                    ScenarioExecution.SpeakScenarioExecution(
                        scenarioName = scenarioConfig.scenarioName
                    )
            }
            // Stores the execution time for START_A_DAY only.
            if (ScenarioName.START_A_DAY.value == scenarioConfig.scenarioName) {
                scenarioTimeStore.lastExecuted = DateTimeUtils.currentTimeMillis()
            }
            // Names added here are handed to the history store when finishPlay closes the session.
            executionContext.executedScenarioList.add(
                scenarioConfig.scenarioName
            )
            scenarioStatusRepo.markScenarioExecuted(scenarioConfig.scenarioName)
            // Increment mediaPlaybackOverride count if override is enabled
            if (scenarioConfig.isMediaPlaybackOverrideEnabled) {
                scenarioStatusRepo.incrementMediaPlaybackOverrideCount()
            }
        }
        // The notification is executed even when it has no config. In that case activeScenario
        // keeps its previous value.
        scenarioExecutor.executeScenario(notificationItem.notification)
    }


    fun clearScenarioContexts() {
        log(LogLevel.Debug, "clearScenarioContexts")
        // Clears the scenario data source that ScenarioExecutor and ScenarioSelector were built
        // with. start and stop both call it.
        scenarioDataSource.clearAll()
    }

    /** 実行を停止し、全リスナーとクライアントを解放する */
    override fun stop() {
        // Set first so that QuickAccess and mediation-ok callbacks arriving during teardown see
        // the controller as inactive.
        active = false
        quickAccessConnection.dispose()
        notificationQueue.clear()
        triggerManager.removeObserver(this)
        mediationHandler.setListener(null)
        mediationHandler.stop()
        scenarioExecutor.setResultListener(null)
        scenarioExecutor.disconnectBle()
        clearScenarioContexts()
    }

    /** 状態をリセットして実行を開始し、リスナーとクライアントを登録する */
    override fun start() {
        // State is cleared before any listener is registered, so no callback can see stale queue
        // items.
        active = true
        clearScenarioContexts()
        notificationQueue.clear()
        mediationHandler.start()
        mediationHandler.setListener(this)
        triggerManager.addObserver(this)
        scenarioExecutor.connectBle()
        scenarioExecutor.setResultListener(this)
        quickAccessConnection.reset()
    }

    /** Mediation からの拒否通知への応答 */
    override fun onMediationWait(
        priorityValue: Int,
        sessionId: Byte,
        reason: PlayBlockReason
    ) {
        // Refusal logging uses activeRequest before the queued items are dropped.
        handleRefusal(reason)
        // All queued items of that priority are discarded, not retried.
        notificationQueue.removeByPriority(priorityValue)
    }

    /** Mediation キャンセル通知に応じて ScenarioExecutor を解放 */
    override fun onMediationCancelled(sessionId: Byte) {
        // Only the executor is released here. The context and queue are left as they are.
        scenarioExecutor.release()
    }

    /** Mediation が許可を出した場合のエントリーポイント */
    override fun onMediationOk(
        priorityValue: Int,
        sessionId: Byte
    ) {
        // Expired items are removed first so that executeScenario cannot take them.
        notificationQueue.removeExpired()
        if (!active) {
            log(LogLevel.Warning, "onReceiveRequestPlayResponseOk: isActive=false")
            // An inactive controller still cancels the granted session, so mediation is not left
            // holding it.
            mediationHandler.cancelMediation(sessionId)
            return
        }
        val executionContext =
            ExecutionContext(priorityValue, sessionId)
        // Stored so that finishPlay and the COMPLETED branch of onResult can reach the session.
        this@ScenarioController.executionContext = executionContext
        executeScenario(executionContext)
    }

    override fun setListener(scenarioData: ScenarioData) {
        // CONDITION updates the trigger manager only when the value changes. TRIGGER is forwarded
        // every time, including repeats. Other types are ignored.
        when (scenarioData.dataType) {
            ScenarioData.ScenarioDataType.CONDITION -> {
                if (triggerManager.getCondition(scenarioData.dataSource) != scenarioData.value) {
                    triggerManager.setCondition(scenarioData.dataSource, scenarioData.value)
                }
            }

            ScenarioData.ScenarioDataType.TRIGGER -> {
                triggerManager.notifyTrigger(scenarioData.dataSource, scenarioData.value)
            }

            else -> {}
        }
    }
    // TriggerManager からのトリガーをシナリオ選択経路に渡す
    override fun onTrigger(dataSource: String, triggerValue: String) {
        if (!active) {
            log(LogLevel.Warning, "onReceiveTriggerValue: isActive=false")
            return
        }
        // The move-start log is written only when a status is available.
        renriTroRepo.getStatus()?.let {
            ContentsGeneratorLogger.logMoveStart(
                it,
                dataSource, triggerValue
            )
        }

        sendScenarioFiredCommand(dataSource, triggerValue)
        // The first on-ear event after setup sets the ignore flag and stops here, so no scenario
        // is selected for it.
        if (isFirstWearAfterSetup(dataSource, triggerValue)) {
            settingsRepo.setFirstWearIgnored(true)
            log(Debug, "Ignored first wear event soon after OOBE")
            return
        }
        // Selection completes asynchronously. The callback does not re-check active.
        scenarioSelector.selectScenarioAsync(dataSource, triggerValue) { scenarioSelection ->
            scenarioSelection?.let { selection ->
                val notification = selection.notification ?: return@let
                val scenarioConfig = selection.scenarioConfig ?: return@let
                val scenarioName =
                    Scenario.findByName(
                        scenarioConfig.scenarioName
                    )
                // The history store is told about these two presets only.
                if (scenarioName == MusicPresetScenario.OnTheMovePreset ||
                    scenarioName == MusicPresetScenario.WearToPlayPreset
                ) {
                    scenarioStatusRepo.notifyScenarioName(scenarioName)
                }
                // Scenarios whose state is disabled are dropped. Unknown names skip this check and
                // still go on to be queued.
                Scenario.findByName(scenarioConfig.scenarioName)?.let {
                    val scenarioState =
                        scenarioRepository.createScenarioState(
                            it
                        )
                    if (!ScenarioSettingsRule.isScenarioEnabled(scenarioState)) {
                        return@selectScenarioAsync
                    }
                }
                notificationQueue.addNotification(notification, scenarioConfig)
                // Overwritten by each new request, so a refusal is attributed to the most recent
                // one.
                activeRequest = scenarioConfig
                // Uses the notification's priority, which later becomes
                // ExecutionContext.priorityValue in onMediationOk and selects queue items.
                mediationHandler.requestPlay(notification.priority, notification.timeToLiveMs)
            }
        }
    }

    /**
     * ScenarioExecutor の結果を受け取り、分析/永続処理・次のシナリオ実行のリトライ判定を行う
     */
    override fun onResult(
        result: ScenarioExecutor.ScenarioResult
    ) {
        // Logging needs activeScenario. After finishPlay it is null, and only the debug line is
        // written.
        activeScenario?.let { scenario ->
            handleScenarioResult(result, scenario)
        } ?: run {
            log(Debug, "onFinishScenario: activeScenario = null")
        }
        when (result) {
            is ScenarioExecutor.ScenarioResult.Error,
            SKIPPED,
            UNAVAILABLE,
            INTERRUPTED -> {
                // Any failure result ends the session without trying further queued items.
                finishPlay()
            }

            CANCELED -> {
                val scenario =
                    activeScenario as? ScenarioExecution.VelmeRexExecution
                // A canceled music run is saved to history only when override was allowed.
                if (scenario?.isMusicOverrideAllowed == true) {
                    saveExecutedScenario(
                        scenario.scenarioName,
                        scenario.requiredAppName
                    )
                }
                finishPlay()
            }

            COMPLETED -> {
                val scenario =
                    activeScenario as? ScenarioExecution.VelmeRexExecution
                // A completed music run is always saved, whether or not override was allowed.
                if (scenario != null) {
                    saveExecutedScenario(
                        scenario.scenarioName,
                        scenario.requiredAppName
                    )
                }
                val ec = executionContext
                // Chains up to three starts per session. For example, if executionCount is 1 after
                // the first run, the next queued item is taken; once it reaches 3, the session
                // ends. A null context means finishPlay already ran.
                if (ec == null || ec.executionCount >= 3) {
                    finishPlay()
                } else {
                    executeScenario(ec)
                }
            }
        }
    }

    companion object {
        private const val DATA_SOURCE_FIRST_TIME_WEAR = "firstTimeWearState"
        private const val DATA_VALUE_ON_EAR = "put_in_ear"
    }
}
