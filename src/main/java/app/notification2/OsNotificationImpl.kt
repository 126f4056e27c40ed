/*
 * Speaks pending OS notifications aloud, one mediator round-trip at a time. A new notification
 * from the repository listener becomes a RequestPlay for its priority. The mediator answers
 * through onCommand, and an OK response is handed to a MediationResultOkHandler kept per batchId
 * in currentBatch, which speaks up to three notifications and then sends FinishPlay. A
 * BatchResetEvent clears that handler and, if anything is still pending, arms a one-shot timer
 * that re-requests every priority. The multipoint connection state decides throughout whether
 * notifications are requested, kept or dismissed. start() must run before any of this, and stop()
 * undoes its registrations.
 */
package app.notification2

import app.audio.AudioState
import app.ble.command.PlaybackMessage
import app.ble.command.Request2
import app.keys.NotificationKeyProvider
import app.localnotification.LocalNotificationGenerator
import app.log.DiscardNotification
import app.log.DiscardReason
import app.log.Logger
import app.log.OsNotificationLogger
import app.mediation.CommandListener
import app.mediation.MediationManager
import app.mediation.PlayBlockReason
import app.status.MediationResult
import app.status.Priority
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import app.ble3.ByteConstants
import app.scenario3.ScenarioType
import app.text.TextLimiterFactory
import judgment.JudgmentPublisher
import localization.LanguageUtils
import connection.MultiPointConnection
import connection.MultiPointConnection.ConnectionState
import datetime2.DateTimeUtils
import interaction.AudioSource
import interaction.PlaybackAction
import interaction.PlaybackCommand
import interaction.SoundPlayer
import java.util.LinkedHashSet
import kotlinx.atomicfu.atomic
import kotlinx.atomicfu.updateAndGet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * requestDelayInMillis is the wait before rescheduleIfPending re-requests playback; with the
 * default 300000 the re-request fires 300 s after a batch resets.
 */
class OsNotificationImpl(
    private val mediator: MediationManager,
    private val interactionHandler: SoundPlayer,
    private val osNotificationDataRepository: OsNotificationManager,
    private val osNotificationTextGenerator: NotificationTextSource,
    private val multiPointRepo: MultiPointConnection,
    private val requestDelayInMillis: Long = 300000L

) : ServiceLifecycle, CommandListener, KoinComponent {
    /**
     * Resolved lazily through Koin and used only to report refusals from WAIT responses.
     */
    private val speechEngine: JudgmentPublisher by inject()

    /**
     * Registered with the repository in start() and unregistered in stop().
     */
    private val dataChangeListener = object : OsNotificationDataListener {

        override fun onNotificationPosted(data: OsNotificationData) {
            // A notification with no stored record is requested as PRIORITY_3.
            val currentPriority = osNotificationDataRepository.getNotificationRecord(data)?.priority ?: Priority.PRIORITY_3
            Logger.d { "onReceiveOsNotificationData MultiPointStatus: ${multiPointRepo.getState()}" }

            // Connected drops the new notification without requesting playback, and
            // SensorConnectedState(true) keeps it pending without requesting. Idle and every other
            // state fall through to the request below.
            when (multiPointRepo.getState()) {
                ConnectionState.Idle -> {
                    Logger.d { "OsNotificationImpl: MultiPointState is undefined." }
                }

                ConnectionState.Connected -> {
                    osNotificationDataRepository.deletePendingNotification(data)
                    return
                }

                // Matched by equality against a new instance, so only the true variant returns
                // here; SensorConnectedState(false) reaches the request.
                ConnectionState.SensorConnectedState(true) -> {
                    return
                }

                else -> {}
            }
            // When no delayed re-request is armed, only this priority is requested. When one is
            // armed, it is cancelled and all priorities are requested at once. cancelRequestTimer
            // locks requestLock again, which JVM monitors allow from the same thread.
            synchronized(requestLock) {
                if (getRequestTimer() == null) {
                    requestPriority(currentPriority)
                } else {
                    cancelRequestTimer()
                    requestAllPriorities()
                }
            }
        }

        override fun onNotificationRemoved(data: OsNotificationData) {
            Logger.v { "onRemovedOsNotificationData" }
            // The REMOVED discard is logged only while the repository still holds the
            // notification, but the pending entry is deleted either way.
            if (osNotificationDataRepository.getAllNotifications().contains(data)) {
                OsNotificationLogger.logDiscard(
                    DiscardReason.REMOVED,
                    listOf(DiscardNotification(NotificationKeyProvider.key(data), 1)),
                    DateTimeUtils.now(),
                )
            }
            osNotificationDataRepository.deletePendingNotification(data)
        }
    }

    /**
     * Callbacks told onFinished when a batch ends after speaking at least one notification; access
     * is guarded by sessionLock.
     */
    private val sessionHandlers = LinkedHashSet<FilterCallback>()

    private val sessionLock = Any()

    /**
     * Holds the handler for the batch being played. It is replaced when an OK response carries a
     * different batchId and cleared on BatchResetEvent.
     */
    private val currentBatch = atomic<MediationResultOkHandler?>(null)

    private val multiPointListener = object : MultiPointConnection.ConnectionListener {
        override fun onConnectionHandoverResultReceived(result: Boolean) {
            Logger.d { "onConnectionHandoverResultReceived" }
        }

        override fun onMultiPointStateChanged(
            previous: ConnectionState,
            new: ConnectionState,
        ) {
            Logger.d { "onMultiPointStateChanged previous=$previous, new=$new" }
            when {
                // Requests are suppressed while the state is SensorConnectedState(true), so
                // leaving it for false requests every priority that has pending items.
                previous == ConnectionState.SensorConnectedState(true)
                        && new == ConnectionState.SensorConnectedState(false) -> {
                    Logger.d { "request all priority" }
                    requestAllPriorities()
                }

                // Everything pending is discarded and deleted, and the discard is logged as
                // CONNECTION_HANDOVER.
                previous is ConnectionState.Connected
                        && new is ConnectionState.SensorConnectedState -> {
                    Logger.d { "Sensor switched: Delete pending OS Notification" }
                    dismissNotifications(DiscardReason.CONNECTION_HANDOVER)
                }

                previous is ConnectionState.Idle -> {
                    Logger.d { "MultiPointState is Undefined" }
                }

                else -> {}
            }
        }
    }

    /**
     * Guarded by requestLock; non-null only while a delayed re-request is armed.
     */
    private var requestTimer: PeriodicTimer? = null
    private val requestLock = Any()


    fun getRequestTimer(): PeriodicTimer? = requestTimer

    /**
     * Keeps playback state for one batchId across all OK responses of that batch. For example, a
     * batch that spoke two notifications in its first response can speak only one more, because
     * playCount is checked against maxPlayCount before each sequence and inside its loop.
     */
    class MediationResultOkHandler(
        val batchId: Byte,
        private val osNotificationDataRepository: OsNotificationManager,
        private val interactionHandler: SoundPlayer,
        private val osNotificationTextGenerator: NotificationTextSource
    ) : KoinComponent {
        private var playCount = 0
        private var isCanceled = false
        private val maxPlayCount = 3
        /**
         * While true, playCancelDescriptionIfNeeded skips the cancel description; it starts from
         * the repository's hasPendingNotifications().
         */
        private var isSpeakerOn = osNotificationDataRepository.hasPendingNotifications()
        private var lastPlayedPriority: Byte? = null
        private var isSpeaking = false
        private val notificationRepo: LocalNotificationGenerator by inject()
        private val batchCache: LanguageUtils by inject()

        /**
         * Acts only when the Stop's sessionId equals the session that playSequence is running and
         * speech is in progress. lastPlayedPriority holds that sessionId, not a priority.
         */
        fun cancel(command: Request2.Stop) {
            if (lastPlayedPriority == command.sessionId && isSpeaking) {
                interactionHandler.requestFocus(false)
            }
        }

        fun hasPlayedAny(): Boolean {
            return playCount > 0
        }

        /**
         * Once three plays are counted or the batch was cancelled, onFinishSession runs at once so
         * the mediator still gets FinishPlay. Otherwise playSequence is launched on the main
         * dispatcher and this returns before speaking ends.
         */
        fun handle(command: Request2.RequestPlayResponse, onFinishSession: () -> Unit) {
            Logger.d { "current playCount: $playCount" }
            if (playCount >= maxPlayCount || isCanceled) {
                Logger.d { "batchId($batchId) is limited: playCount=$playCount, isCanceled=$isCanceled" }
                onFinishSession()
                return
            }
            MainScope().launch {
                withContext(Dispatchers.Main) {
                    playSequence(command, onFinishSession)
                }
            }
        }

        /**
         * Receives only the notifications that finished with Timeout. They are discarded as
         * ALREADY_READ and then deleted by package name.
         */
        private fun finishBatch(itemsToDelete: List<OsNotificationData>) {
            if (itemsToDelete.isEmpty()) return
            markAsRead(itemsToDelete)
            osNotificationDataRepository.deleteByPackageNames(itemsToDelete)
        }

        private fun speakCancelDescription() {
            osNotificationTextGenerator.getCancelTitle()?.let { title ->
                notificationRepo.showNotification(title)
            }
        }

        private fun logPlayedNotification(
            data: OsNotificationData,
            mediationResult: Request2.RequestPlayResponse,
            text: String,
            last: Boolean,
            timestamp: Long
        ) {
            val key = NotificationKeyProvider.key(data)
            val priority = mediationResult.priority
            val queue = playCount
            // Words are counted by a limiter built from the injected LanguageUtils.
            val wordCount = TextLimiterFactory.create(batchCache).countUnits(text)
            val sessionId = mediationResult.sessionId
            val batchId = mediationResult.batchId

            OsNotificationLogger.logExecution(
                id = key,
                priority = priority,
                order = queue,
                wordCount = wordCount,
                sessionId = sessionId,
                batchId = batchId,
                isCancel = last,
                timeToFinish = DateTimeUtils.currentTimeMillis() - timestamp,
                localTime = DateTimeUtils.now()
            )
        }

        private suspend fun speak(text: String): PlaybackAction {
            // isSpeaking stays true for the whole play call so that cancel() can interrupt it.
            isSpeaking = true

            val result = interactionHandler.play(
                PlaybackCommand.SpeakOnly(text, false),
                AudioSource("osnotification.mp3")
            )

            isSpeaking = false
            return result
        }

        private suspend fun playSequence(
            mediationResult: Request2.RequestPlayResponse,
            onFinishSession: () -> Unit
        ) {
            lastPlayedPriority = mediationResult.sessionId
            if (interactionHandler.isReady()) {
                val playedOsNotificationData = mutableListOf<OsNotificationData>()

                // Each pass takes the first pending notification of the response's priority.
                // saveNotification deletes it from pending, so the next pass finds the next one. A
                // key already spoken in this sequence is discarded as ALREADY_READ, and that pass
                // is used up. Example: three priority-1 items that each end in Timeout give
                // playCount 1, 2 and 3, and the loop stops after the third.
                for (i in 0 until maxPlayCount) {
                    val data = findNextNotification(mediationResult.priority) ?: break
                    if (isAlreadyPlayed(data, playedOsNotificationData)) {
                        handleAlreadyPlayedNotification(data)
                        continue
                    }
                    // When the cancel description itself is stopped, no notification is spoken in
                    // this sequence.
                    if (playCancelDescriptionIfNeeded() == PlaybackAction.Stop) break
                    val text = osNotificationTextGenerator.getText(data)
                    val timestamp = DateTimeUtils.currentTimeMillis()
                    val result = speak(text)
                    when (result) {
                        // Timeout is the only result added to the played list, so only these
                        // notifications reach finishBatch. They are logged as not cancelled.
                        PlaybackAction.Timeout -> {
                            addPlayedNotification(data, playedOsNotificationData)
                            logPlayedNotification(data, mediationResult, text, false, timestamp)
                        }

                        // A stopped notification is saved and logged as cancelled but not counted.
                        // isCanceled makes every later handle() call for this batch finish at
                        // once.
                        PlaybackAction.Stop -> {
                            addAndCancel(data)
                            logPlayedNotification(data, mediationResult, text, true, timestamp)
                            break
                        }

                        // Counted but left out of the played list, and the sequence ends.
                        PlaybackAction.Start -> {
                            addAndCount(data)
                            break
                        }

                        else -> {
                            // Other results are logged, and the notification is neither saved nor
                            // counted.
                            Logger.e { "InteractionResult: ${result::class.simpleName}" }
                        }
                    }
                    Logger.d { "speak completed:$playCount times in batchId = $batchId" }
                    if (maxPlayCount <= playCount) break
                }
                // Focus is released only if the player still reports playing after the loop.
                if (interactionHandler.isPlaying()) {
                    interactionHandler.abandonFocus()
                }
                finishBatch(playedOsNotificationData)
            }
            // Runs even when isReady() is false, so every OK response ends with FinishPlay for its
            // sessionId.
            onFinishSession()

            lastPlayedPriority = null
        }

        // The cancel description is played at most once; afterwards the flag is stored in the repository.
        private suspend fun playCancelDescriptionIfNeeded(): PlaybackAction? {
            // null is not Stop, so the caller goes on to speak the notification.
            if (isSpeakerOn) return null
            speakCancelDescription()

            // Without a description text, null is returned before the flag is stored, so the next
            // sequence tries again and shows the title notification once more.
            val cancelText = osNotificationTextGenerator.getCancelDescription() ?: return null
            val result = speak(cancelText)
            osNotificationDataRepository.setCancelDescriptionPlayed(true)
            isSpeakerOn = true
            return result
        }

        private fun findNextNotification(priority: Priority): OsNotificationData? {
            val filtered = DiscardHelper.findByPriority(osNotificationDataRepository, priority)
            return filtered.firstOrNull()
        }

        private fun isAlreadyPlayed(
            data: OsNotificationData,
            playedOsNotificationData: List<OsNotificationData>
        ): Boolean {
            // Duplicates are found by NotificationKeyProvider key, not by object equality.
            return playedOsNotificationData
                .map { NotificationKeyProvider.key(it) }
                .toList()
                .contains(NotificationKeyProvider.key(data))
        }

        private fun handleAlreadyPlayedNotification(data: OsNotificationData) {
            osNotificationDataRepository.deletePendingNotification(data)
            DiscardHelper.discard(
                listOf(data),
                DiscardReason.ALREADY_READ
            )
        }

        /**
         * Removes the item from pending and records completion under its generated title.
         */
        private fun saveNotification(data: OsNotificationData) {
            osNotificationDataRepository.deletePendingNotification(data)
            osNotificationDataRepository.markPlayCompleted(data, osNotificationTextGenerator.getTitle(data))
        }

        /**
         * The keys are used as app ids to look up every stored notification they match, and all of
         * those are discarded, not just the ones spoken.
         */
        private fun markAsRead(list: List<OsNotificationData>) {
            val packageNames = list
                .map { NotificationKeyProvider.key(it) }
                .toList()

            val targetNotifications = osNotificationDataRepository.getNotificationsByAppIds(packageNames)
            DiscardHelper.discard(
                targetNotifications,
                DiscardReason.ALREADY_READ
            )
        }

        private fun addPlayedNotification(
            data: OsNotificationData,
            playedOsNotificationData: MutableList<OsNotificationData>
        ) {
            saveNotification(data)
            playedOsNotificationData.add(data)
            playCount++
        }

        private fun addAndCount(data: OsNotificationData) {
            saveNotification(data)
            playCount++
        }

        /**
         * Unlike the other add helpers, this raises no count; it only sets the cancel flag.
         */
        private fun addAndCancel(data: OsNotificationData) {
            saveNotification(data)
            isCanceled = true
        }
    }

    private fun cancelRequestTimer() {
        synchronized(requestLock) {
            Logger.d { "cancelRequestTimer: $requestTimer" }
            requestTimer?.stop()
            requestTimer = null
        }
    }

    /**
     * Logs the discard for every stored notification with the given reason, then deletes them all.
     */
    private fun dismissNotifications(reason: DiscardReason) {
        DiscardHelper.discard(
            osNotificationDataRepository.getAllNotifications(),
            reason
        )
        osNotificationDataRepository.deleteAllNotifications()
    }

    /**
     * Callers pass the response's sessionId as batchId, so FinishPlay names the session being
     * closed. The log records how many items of that priority are still pending.
     */
    private fun reportMediationDone(batchId: Byte, priority: Priority) {
        mediator.handleCommand(PlaybackMessage.FinishPlay(batchId))
        OsNotificationLogger.logFinishSession(
            batchId.toByte(),
            priority,
            DiscardHelper.findByPriority(osNotificationDataRepository, priority).size,
            DateTimeUtils.now()
        )
    }

    /**
     * Events whose first target app is not supported are ignored. onFinished goes to the callbacks
     * only if the batch spoke something. Clearing currentBatch makes the next OK response start a
     * fresh handler with playCount 0.
     */
    private fun handleSpeakCompleted(command: Request2.BatchResetEvent) {
        if (!SupportedApps.ids.contains(command.targetAppId.first())) return
        val batch = currentBatch.value
        if (batch != null) {
            if (batch.hasPlayedAny()) {
                synchronized(sessionLock) {
                    sessionHandlers.forEach { handler -> handler.onFinished() }
                }
            }
            currentBatch.value = null
            rescheduleIfPending()
        }
    }

    /**
     * Only UserStatusBlocked refusals are passed on to the speech engine.
     */
    private fun handleRefusalNotification(reason: PlayBlockReason) {
        Logger.d { "handleRefusalNotification: reason $reason" }
        if (reason is PlayBlockReason.UserStatusBlocked) {
            speechEngine.notifyRefusal(
                ScenarioType.OS_NOTIFICATION,
                reason.reason
            )
        }
    }

    /**
     * Checks run in order: all muted, then connection state, then speakerphone or call, and only
     * then playback. Every early exit still calls reportMediationDone so the session is closed.
     * Muted and Connected also dismiss everything pending, while SensorConnectedState(true) and
     * speakerphone or call keep the items for later.
     */
    private fun handleMediationResult(command: Request2.RequestPlayResponse) {
        if (!SupportedApps.ids.contains(command.targetAppId.first())) return
        when (command.mediationResult) {
            MediationResult.MEDIATION_RESULT_OK -> {
                if (osNotificationDataRepository.isAllMuted()) {
                    dismissNotifications(DiscardReason.ALL_MUTED)
                    reportMediationDone(command.sessionId, command.priority)
                    return
                }
                when (multiPointRepo.getState()) {
                    ConnectionState.Idle -> {
                        Logger.d { "OsNotificationImpl: MultiPointState is undefined." }
                    }

                    ConnectionState.Connected -> {
                        dismissNotifications(DiscardReason.SENSOR_NOT_CONNECTED)
                        reportMediationDone(command.sessionId, command.priority)
                        return
                    }

                    ConnectionState.SensorConnectedState(true) -> {
                        reportMediationDone(command.sessionId, command.priority)
                        return
                    }

                    else -> {}
                }

                if (AudioState.isSpeakerOn() || AudioState.isCalling()) {
                    Logger.d { "Cancel OsNotification reading because isSpeakerphoneOn or isCalling is true" }
                    reportMediationDone(command.sessionId, command.priority)
                    return
                }
                // A response with the same batchId reuses the handler, so playCount and isCanceled
                // carry over; a different batchId replaces it with a new one.
                currentBatch.updateAndGet { current ->
                    if (current == null || current.batchId != command.batchId) {
                        Logger.d { "batchId: ${current?.batchId} -> ${command.batchId}" }
                        MediationResultOkHandler(
                            command.batchId,
                            osNotificationDataRepository,
                            interactionHandler,
                            osNotificationTextGenerator
                        )
                    } else {
                        current
                    }
                }?.handle(command) { reportMediationDone(command.sessionId, command.priority) }
            }

            // WAIT sends no FinishPlay; it only reports a refusal reason when one is present.
            MediationResult.MEDIATION_RESULT_WAIT -> {
                Logger.d { "WAIT" }
                command.refusalReason?.let { handleRefusalNotification(it) }
            }

            else -> {}
        }
    }

    /**
     * Does nothing when no batch is active.
     */
    private fun handleCancelResult(command: Request2.Stop) {
        currentBatch.value?.cancel(command)
    }

    /**
     * Sends one RequestPlay per priority, from 1 to 3, and skips any priority with nothing
     * pending.
     */
    private fun requestAllPriorities() {
        val priorities = listOf(Priority.PRIORITY_1, Priority.PRIORITY_2, Priority.PRIORITY_3)
        for (priority in priorities) {
            val filtered = DiscardHelper.findByPriority(osNotificationDataRepository, priority)

            if (filtered.isNotEmpty()) {
                requestPriority(priority)
            }
        }
    }

    /**
     * Each request names the supported app keys and the key bytes from ByteConstants.
     */
    private fun requestPriority(priority: Priority) {
        mediator.handleCommand(
            PlaybackMessage.RequestPlay(
                SupportedApps.keyBytes.toList(),
                ByteConstants.keyBytes.toList(),
                priority,
                86400000
            )
        )
    }

    /**
     * An interval of zero or less requests all priorities immediately and arms no timer.
     */
    private fun setRequestTimer(intervalMillis: Long) {
        if (intervalMillis <= 0) {
            Logger.d { "setRequestTimer: invalid intervalMillis = $intervalMillis" }
            requestAllPriorities()
            return
        }
        cancelRequestTimer()
        synchronized(requestLock) {
            // The callback cancels its own timer after requesting, so the periodic timer fires
            // only once.
            requestTimer = PeriodicTimerFactory.createTimer(intervalMillis) {
                requestAllPriorities()
                cancelRequestTimer()
            }
        }
        Logger.d { "Set requestTimer: $requestTimer" }
    }

    /**
     * Runs after each batch reset and arms the delayed re-request only if some priority still has
     * pending items.
     */
    private fun rescheduleIfPending() {
        val combined = Priority.values()
            .flatMap { priority ->
                DiscardHelper.findByPriority(osNotificationDataRepository, priority)
            }
        if (combined.isNotEmpty()) {
            setRequestTimer(requestDelayInMillis)
        }
    }

    /**
     * Undoes start(): removes the listeners and the observer, stops both sources and disarms any
     * pending re-request.
     */
    override fun stop() {
        Logger.v { "cleanup" }
        multiPointRepo.removeListener(multiPointListener)
        mediator.removeObserver(this)
        osNotificationDataRepository.setListener(null)
        osNotificationDataRepository.stop()
        osNotificationTextGenerator.stop()
        cancelRequestTimer()
    }

    /**
     * Old and excess records are pruned, and everything left is discarded as APPLICATION_STARTED.
     * Only then are the mediator observer and the connection listener added, so no response is
     * handled before this cleanup.
     */
    override fun start() {
        Logger.v { "setup" }
        osNotificationTextGenerator.start()
        osNotificationDataRepository.setListener(dataChangeListener)
        osNotificationDataRepository.start()
        osNotificationDataRepository.deleteOlderThan(DateTimeUtils.elapsedSince(604800000L))
        osNotificationDataRepository.trimToLimit(300L)
        dismissNotifications(DiscardReason.APPLICATION_STARTED)
        mediator.addObserver(this)
        multiPointRepo.addListener(multiPointListener)
    }

    /**
     * Routes mediator messages by type; any other Request2 is ignored.
     */
    override fun onCommand(command: Request2) {
        Logger.d { "onMediationResponse: $command" }
        when (command) {
            is Request2.RequestPlayResponse -> handleMediationResult(command)
            is Request2.Stop -> handleCancelResult(command)
            is Request2.BatchResetEvent -> handleSpeakCompleted(command)
            else -> {}
        }
    }
}
