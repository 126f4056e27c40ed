/*
 * Decides which app's play request may play, based on the user's availability and on priority, and
 * broadcasts the resulting commands to registered CommandListeners. Incoming PlaybackMessages
 * enter through handleCommand, which first resyncs the user status. A RequestPlay is then queued
 * in the RequestRepository and either granted with a new ActiveSession, told to wait, or answered
 * by asking the active session to stop. A FinishPlay for the active session removes its request
 * and pulls the next queued one, and status changes also arrive through a UserStatusManager
 * observer. A nonzero commandId marks an open batch: it is set before granting, stamped into each
 * response as batchId, and cleared by sendReset.
 */
package app.mediation

import app.ble.command.PlaybackMessage
import app.ble.command.Request2
import app.ble3.ByteConstants
import datetime2.DateTimeUtils
import app.log.LogLevel
import log.PlaybackManager
import app.status.Availability
import app.status.MediationResult
import app.status.Priority
import app.userstatus.UserStatusManager
import app.userstatus.UserStatusObserver
import kotlin.random.Random

class DefaultMediationManager(
  private val userStatusManager: UserStatusManager,
  private val requestsRepo: RequestRepository
) : MediationManager {
  /**
   * Session currently granted play; null means nothing is playing, so the next request goes to
   * handleRequestWithoutSession.
   */
  private var activeSession: ActiveSession? = null
  /**
   * Batch id carried in every RequestPlayResponse; 0 means no batch is open. ensureCommandId sets
   * it and sendReset clears it.
   */
  private var commandId: Byte = 0
  /**
   * Previous session id, remembered so nextSessionId does not hand out the same id twice in a row.
   */
  private var lastSessionId: Byte = 0
  /**
   * Receivers of every outgoing command; being a set, adding the same listener twice registers it
   * once.
   */
  private val observers = mutableSetOf<CommandListener>()
  private val appId = ByteConstants.keyBytes.toList()
  private var userStatusNow = Availability.UNDEFINED
  private val lock = Any()

  /**
   * Forwards pushed status changes; it is registered in setup and removed in cleanup and finalize.
   */
  private val userStatusListener = object : UserStatusObserver {
    override fun onStatusChanged(userStatus: Availability) {
      handleUserStatusChange(userStatus)
    }
  }

  private fun ensureCommandId() {
    // generateCommandId can itself return 0, so it keeps drawing until a nonzero byte comes out.
    while (commandId == 0.toByte()) { // zero means no command id is set
      commandId = generateCommandId()
    }
  }

  /**
   * Fills 32 random bytes and picks one of them at random, so the result is a single byte in
   * -128..127, with 0 possible.
   */
  private fun generateCommandId(): Byte {
    val bytes = ByteArray(32)
    val random = Random.Default
    random.nextBytes(bytes)
    return bytes.random(random)
  }

  /**
   * Redraws only while the draw equals the last id. For example, with last id 5, a draw of 5 is
   * rejected, a draw of -12 is returned and stored. Older ids may repeat.
   */
  private fun nextSessionId(): Byte {
    var byte = generateCommandId()
    while (lastSessionId == byte) {
      byte = generateCommandId()
    }
    lastSessionId = byte
    return byte
  }

  private fun handleFinishPlay(command: PlaybackMessage.FinishPlay) {
    PlaybackManager.log(
      debug = LogLevel.Debug,
      "FinishPlay received $command"
    )
    val finishSessionId = command.sessionId
    // A FinishPlay counts only when its sessionId matches the active session; a stale or unknown
    // id is logged and leaves the queue untouched.
    activeSession.takeIf { finishSessionId == it?.sessionId }
      ?.let {
        // The request is removed and the session cleared before playNextRequest, otherwise the
        // next request would see an active session and be treated as a competitor.
        requestsRepo.removeRequest(it.request)
        activeSession = null
        playNextRequest()
      }
      ?: PlaybackManager.log(
        debug = LogLevel.Debug,
        "activeSessionId is null or different from the activeSessionId. finish command will be ignored"
      )
  }

  private fun allowPlay(request: MediationRequest) {
    synchronized(lock) {
      PlaybackManager.log(debug = LogLevel.Debug, "Play is allowed, play $request")
      // The new session id goes into both the ActiveSession and the response. batchId is the
      // commandId that callers opened through ensureCommandId.
      val nextId = nextSessionId()
      activeSession = ActiveSession(
        sessionId = nextId,
        request = request
      )

      val response = Request2.RequestPlayResponse(
        sourceAppId = appId,
          targetAppId = request.appId,
        priority = request.priority,
        sessionId = nextId,
        batchId = commandId,
        mediationResult = MediationResult.MEDIATION_RESULT_OK
      )
      PlaybackManager.log(
        debug = LogLevel.Debug,
        message = "Play is allowed, send ok command"
      )
      observers.forEach { it.onCommand(response) }
    }
  }

  private fun denyPlay(request: MediationRequest, reason: PlayBlockReason) {
    synchronized(lock) {
      PlaybackManager.log(
        debug = LogLevel.Debug,
        "Play not allowed, send wait command"
      )
      // Sends session id 0 because no session is created. batchId is whatever commandId holds,
      // which is 0 when no batch is open. The request stays in the repository for a later
      // playNextRequest.
      val response = Request2.RequestPlayResponse(
        sourceAppId = appId,
          targetAppId = request.appId,
        priority = request.priority,
        sessionId = 0,
        batchId = commandId,
        mediationResult = MediationResult.MEDIATION_RESULT_WAIT,
        refusalReason = reason
      )
      observers.forEach { it.onCommand(response) }
    }
  }

  private fun handleRequestPlay(request: MediationRequest) {
    PlaybackManager.log(debug = LogLevel.Debug, "handleRequestPlay")
    if (activeSession == null) {
      PlaybackManager.log(debug = LogLevel.Debug, "No session active")
      handleRequestWithoutSession(request)
    } else {
      PlaybackManager.log(debug = LogLevel.Debug, "Session active: $activeSession")
      handleRequestWithActiveSession(request)
    }
  }

  private fun handleRequestWithActiveSession(request: MediationRequest) {
    PlaybackManager.log(debug = LogLevel.Debug, "handleRequestWhenActiveSession")
    // Copies the field into a local so the checks below read one snapshot, and fails hard if it is
    // called without a session.
    val activeSession = activeSession
      ?: throw Error("handleRequestWhenActiveSession called when active session is null")
    val activeAppIds = activeSession.request.appId
    val activePriority = activeSession.request.priority
    val activeSessionId = activeSession.sessionId

    // A strictly higher priority only stops the active session here and is not granted yet; it
    // stays queued. Equal or lower priority is refused with Unspecified.
    if (isHigherPriority(request.priority, activePriority)) {
      PlaybackManager.log(
        debug = LogLevel.Debug,
        message = "isPriorityHigherThanActiveRequest = true: this request: $request, activeSession: $activeSession"
      )
      sendStopCommand(activeAppIds, activeSessionId)
    } else {
      PlaybackManager.log(
        debug = LogLevel.Debug,
        message = "isPriorityHigherThanActiveRequest = false: this request: $request, activeSession: $activeSession"
      )
      denyPlay(request, PlayBlockReason.Unspecified)
    }
  }

  private fun handleRequestWithoutSession(request: MediationRequest) {
    PlaybackManager.log(
      debug = LogLevel.Debug,
      message = "No active session"
    )
    // A grant first opens a batch, so the response never carries batchId 0.
    if (canPlayAt(request.priority, userStatusNow)) {
      ensureCommandId()
      allowPlay(request)
    } else {
      denyPlay(request, PlayBlockReason.UserStatusBlocked(userStatusNow))
    }
  }

  private fun handleUserStatusChange(userStatus: Availability) {
    // A repeated status is only logged; the code below still runs.
    if (userStatusNow == userStatus){
      PlaybackManager.log(debug = LogLevel.Debug, "userStatusNow is already $userStatus")
    }
    userStatusNow = userStatus
    // Going OFFLINE with a session sends Stop and closes the batch but keeps activeSession until
    // its FinishPlay. Without a session, any status other than OFFLINE retries the queue, so a
    // change from DND to NEUTRAL may release a waiting PRIORITY_2 request.
    activeSession?.let {
      if (userStatus == Availability.OFFLINE) {
        sendStopCommand(it.request.appId, it.sessionId)
      }
    } ?: run {
      if (userStatus != Availability.OFFLINE) {
        playNextRequest()
      }
    }
  }
  /**
   * For example, NEUTRAL allows PRIORITY_1 and PRIORITY_2 but not PRIORITY_3, and DND allows
   * PRIORITY_1 only. The when has no else, so a new Availability value must be mapped before this
   * compiles.
   */
  private fun canPlayAt(priority: Priority, userStatus: Availability): Boolean {
    return when (userStatus) {
      Availability.OFFLINE, Availability.UNDEFINED -> false
      Availability.BREAKING_TIME -> true
      Availability.DND -> priority == Priority.PRIORITY_1
      Availability.NEUTRAL -> priority == Priority.PRIORITY_1 || priority == Priority.PRIORITY_2
    }
  }

  private fun isHigherPriority(newRequestPriority: Priority, activeSessionPriority: Priority): Boolean {
    // Uses Priority's compareTo; equal priorities yield false.
    return newRequestPriority > activeSessionPriority
  }

  /**
   * Stop targets the active app and its session, then sendReset closes the batch. sendReset takes
   * the same lock again, which reentrant JVM monitors permit.
   */
  private fun sendStopCommand(sourceAppId: List<Byte>, sessionId: Byte) {
    synchronized(lock) {
      val request = Request2.Stop(targetAppId = sourceAppId, sessionId = sessionId)
      observers.forEach { it.onCommand(request) }
      sendReset()
    }
  }

  /**
   * requestTime is stamped on receipt rather than taken from the message, and ttl is widened to
   * Long.
   */
  private fun PlaybackMessage.RequestPlay.toRequest(): MediationRequest {
    return MediationRequest(
      priority = priority,
      appId = sourceAppId,
      requestTime = DateTimeUtils.currentTimeMillis(),
      timeToLive = ttl.toLong()
    )
  }

  private fun playNextRequest() {
    // The repository picks among queued requests using the current status; when nothing qualifies,
    // the open batch is closed.
    val nextRequest = requestsRepo.nextRequest(userStatusNow)
    nextRequest?.let {
      ensureCommandId()
      handleRequestPlay(it)
    } ?: run {
      sendReset()
      PlaybackManager.log(
        debug = LogLevel.Debug,
        message = "No more requests available for $userStatusNow"
      )
    }
  }

  /**
   * Pulls the current status in case a change was not delivered through the listener, and acts
   * only on a difference.
   */
  private fun syncUserStatus() {
    val userStatus = userStatusManager.getCurrentStatus()
    if (userStatusNow != userStatus) {
      handleUserStatusChange(userStatus)
    }
  }

  private fun sendReset() {
    synchronized(lock) {
      // The guard sends BatchResetEvent only while a batch is open, so back-to-back calls emit it
      // once.
      if (commandId != 0.toByte()) {
        // Reset command
        commandId = 0
        val request = Request2.BatchResetEvent()
        observers.forEach { it.onCommand(request) }
      }
    }
  }

  private fun clearObservers() {
    synchronized(lock) {
      observers.clear()
    }
  }

  /**
   * Keeps the registered CommandListeners and the current commandId.
   */
  override fun cleanup() {
    PlaybackManager.log(
      debug = LogLevel.Verbose,
      message = "cleanup"
    )
    activeSession = null
    userStatusManager.removeObserver(userStatusListener)
  }

  override fun setup() {
    PlaybackManager.log(
      debug = LogLevel.Verbose,
      message = "setup"
    )
    // The queue is loaded before the listener can trigger playNextRequest, and the status is read
    // last.
    requestsRepo.load()
    userStatusManager.addObserver(userStatusListener)
    userStatusNow = userStatusManager.getCurrentStatus()
  }

  override fun handleCommand(command: PlaybackMessage) {
     // Resyncs first so the decisions below use the current status.
     syncUserStatus()

    when (command) {
      is PlaybackMessage.RequestPlay -> {
        PlaybackManager.log(
          debug = LogLevel.Debug,
          "RequestPlay received $command"
        )
        command.toRequest().let {
          // The request is queued before the decision, so a refused or pre-empting request stays
          // available to playNextRequest.
          requestsRepo.addRequest(it)
          handleRequestPlay(it)
        }
      }

      is PlaybackMessage.FinishPlay -> handleFinishPlay(command)
      is PlaybackMessage.StatusUpdate -> {
        PlaybackManager.log(
          debug = LogLevel.Debug,
          message = "StatusUpdate received, to be handled by UserStatusManager"
        )
      }
    }
  }

  override fun addObserver(observer: CommandListener) {
    synchronized(lock) {
      observers.add(observer)
    }
  }

  override fun removeObserver(observer: CommandListener) {
    synchronized(lock) {
      observers.remove(observer)
    }
  }

  /**
   * Detaches the status listener and drops all CommandListeners when the object is collected.
   */
  protected fun finalize() {
    userStatusManager.removeObserver(userStatusListener)
    clearObservers()
  }
}
