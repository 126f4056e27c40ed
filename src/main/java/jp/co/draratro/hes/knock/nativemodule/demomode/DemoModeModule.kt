/*
 * Bridges the demo-mode repository to JavaScript. Calls from JS start a demo, stop one or forward
 * trigger events, and an observer sends each status change back as an "onDemoStatusChanged" event.
 * The observer is added in initialize and removed in invalidate, each on a main-thread coroutine,
 * so events reach JS only between those two calls. Strings from JS are matched against fixed
 * names. The seven names startDemo accepts are the same ones convertDemoKindToString writes into
 * events, so a kind read from an event can be passed back unchanged.
 */
package jp.co.draratro.hes.knock.nativemodule.demomode

import app.config.builder.FeatureFlagsFactory
import app.demomode.DemoKind
import app.demomode.DemoModeObserver
import app.demomode.DemoModeRepo
import app.demomode.DemoStatus
import app.demomode.DemoTriggerEvent
import app.log.Logger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DemoModeModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    private const val DEMO_STATUS_EVENT = "onDemoStatusChanged"
  }

  /**
   * Built on first access and then shared by observer registration, status reads and status
   * updates in this module.
   */
  private val demoModeRepo: DemoModeRepo by lazy { FeatureFlagsFactory().createDemoModeRepo() }

  /**
   * Only status changes are forwarded to JS. Trigger events fall through to the interface's own
   * handling.
   */
  private val demoModeObserver =
    object : DemoModeObserver {
      override fun onDemoEvent(event: DemoTriggerEvent) {
        super.onDemoEvent(event)
      }

      override fun onDemoStatusChanged(old: DemoStatus, new: DemoStatus) {
        // Only the new status is sent and the old one is dropped, so JS sees the resulting state,
        // not the transition.
        emitDemoStatusChangedEvent(new)
      }
    }

  /**
   * The when is exhaustive over DemoKind, so a new kind fails to compile until it is named here.
   * The strings must stay in step with the names startDemo accepts.
   */
  private fun convertDemoKindToString(demoKind: DemoKind): String {
    return when (demoKind) {
      DemoKind.WEAR_TO_PLAY -> "WearToPlay"
      DemoKind.ON_THE_MOVE -> "OnTheMove"
      DemoKind.TIME_SIGNAL -> "TimeSignal"
      DemoKind.OS_NOTIFICATION -> "OsNotification"
      DemoKind.OS_NOTIFICATION_CANCEL_ONLY -> "OsNotificationCancelOnly"
      DemoKind.RUNNING -> "Running"
      DemoKind.GYM -> "Gym"
    }
  }

  /**
   * Example: InDemo(GYM, extraState = null) becomes {type: "inDemo", demoKind: "Gym", extraState:
   * null}. Idle and Stopped carry only type, as "notInDemo" and "demoCompleted".
   */
  private fun convertDemoStatusToReadableMap(demoStatus: DemoStatus): ReadableMap {
    return when (demoStatus) {
      is DemoStatus.InDemo ->
        WritableNativeMap().apply {
          putString("type", "inDemo")
          putString("demoKind", convertDemoKindToString(demoStatus.demoKind))
          putString("extraState", demoStatus.extraState)
        }
      DemoStatus.Idle -> WritableNativeMap().apply { putString("type", "notInDemo") }
      DemoStatus.Stopped -> WritableNativeMap().apply { putString("type", "demoCompleted") }
    }
  }

  private fun emitDemoStatusChangedEvent(demoStatus: DemoStatus) {
    Logger.log { "emitDemoStatusChangedEvent: $demoStatus" }
    // The event goes out on the global device event emitter, so JS listeners subscribe by the
    // DEMO_STATUS_EVENT name rather than through this module.
    reactApplicationContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(DEMO_STATUS_EVENT, convertDemoStatusToReadableMap(demoStatus))
  }

  override fun getName(): String {
    return "DemoModeModule"
  }

  override fun initialize() {
    super.initialize()
    // Registration is dispatched to the main thread and runs after initialize returns, so a status
    // change made before it runs is not emitted.
    MainScope().launch { demoModeRepo.addObserver(demoModeObserver) }
  }

  override fun invalidate() {
    // Removal is queued the same way, so the observer can still emit until that coroutine runs,
    // even after invalidate has returned.
    MainScope().launch { demoModeRepo.removeObserver(demoModeObserver) }
    super.invalidate()
  }

  @ReactMethod
  fun sendDemoEvent(demoEvent: String, promise: Promise) {
    Logger.log { "sendDemoEvent: $demoEvent" }
    // Names are case-sensitive. Each recognised name hands one trigger event to the repository,
    // and the promise resolves true without waiting for any status change the event causes.
    when (demoEvent) {
      "CallEnd" -> demoModeRepo.sendDemoEvent(DemoTriggerEvent.CALL_END)
      "ClosePC" -> demoModeRepo.sendDemoEvent(DemoTriggerEvent.CLOSE_PC)
      "ArriveGym" -> demoModeRepo.sendDemoEvent(DemoTriggerEvent.ARRIVE_GYM)
      "StartRunning" -> demoModeRepo.sendDemoEvent(DemoTriggerEvent.START_RUNNING)
      "FireOsNotifications" -> demoModeRepo.sendDemoEvent(DemoTriggerEvent.FIRE_OS_NOTIFICATIONS)
      "OnTheHour" -> demoModeRepo.sendDemoEvent(DemoTriggerEvent.ON_THE_HOUR)
      else -> {
        // The early return keeps the resolve below from running on a promise that has already been
        // rejected.
        promise.reject(IllegalArgumentException("$demoEvent is invalid userAction"))
        return
      }
    }
    promise.resolve(true)
  }

  @ReactMethod
  fun startDemo(demoKind: String, promise: Promise) {
    Logger.log { "startDemo: $demoKind" }
    // Each accepted name sets an InDemo status with a null extraState and resolves true. For
    // example, "Gym" gives InDemo(GYM, null), while "gym" falls to the reject branch.
    when (demoKind) {
      "TimeSignal" -> {
        demoModeRepo.updateDemoStatus(DemoStatus.InDemo(demoKind = DemoKind.TIME_SIGNAL, extraState = null))
        promise.resolve(true)
        return
      }
      "Running" -> {
        demoModeRepo.updateDemoStatus(DemoStatus.InDemo(demoKind = DemoKind.RUNNING, extraState = null))
        promise.resolve(true)
        return
      }
      "OsNotificationCancelOnly" -> {
        demoModeRepo.updateDemoStatus(DemoStatus.InDemo(demoKind = DemoKind.OS_NOTIFICATION_CANCEL_ONLY, extraState = null))
        promise.resolve(true)
        return
      }
      "Gym" -> {
        demoModeRepo.updateDemoStatus(DemoStatus.InDemo(demoKind = DemoKind.GYM, extraState = null))
        promise.resolve(true)
        return
      }
      "WearToPlay" -> {
        demoModeRepo.updateDemoStatus(DemoStatus.InDemo(demoKind = DemoKind.WEAR_TO_PLAY, extraState = null))
        promise.resolve(true)
        return
      }
      "OsNotification" -> {
        demoModeRepo.updateDemoStatus(DemoStatus.InDemo(demoKind = DemoKind.OS_NOTIFICATION, extraState = null))
        promise.resolve(true)
        return
      }
      "OnTheMove" -> {
        demoModeRepo.updateDemoStatus(DemoStatus.InDemo(demoKind = DemoKind.ON_THE_MOVE, extraState = null))
        promise.resolve(true)
        return
      }
      else -> {
        promise.reject(IllegalArgumentException("$demoKind is invalid demoKind"))
        return
      }
    }
  }

  @ReactMethod
  fun stopDemo(promise: Promise) {
    Logger.log { "stopDemo" }
    // Resolves false only when the status is already Idle, so JS can tell whether anything was
    // stopped. InDemo and Stopped both return to Idle and resolve true.
    when (demoModeRepo.getStatus()) {
      DemoStatus.Idle -> promise.resolve(false)
      is DemoStatus.InDemo -> {
        demoModeRepo.updateDemoStatus(DemoStatus.Idle)
        promise.resolve(true)
      }
      DemoStatus.Stopped -> {
        demoModeRepo.updateDemoStatus(DemoStatus.Idle)
        promise.resolve(true)
      }
    }
  }
}
