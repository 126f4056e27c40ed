/*
 * Answers two JavaScript queries about the connected device through the connection-info
 * repository. One reports the labels used for the yes and no interactions, and the other reports
 * whether a capability flag is set. When data is missing, neither rejects: the first resolves null
 * and the second resolves false.
 */
package jp.co.draratro.hes.knock.nativemodule.devicechecker

import app.config.builder.FeatureFlagsFactory
import connection.ConnectionInfoRepository
import app.log.Logger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import device.support.DeviceRegistry
import device.KeyAssignment

class DeviceCheckerModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Created on the first call from either method and reused afterwards.
   */
  private val connectionInfoRepo: ConnectionInfoRepository by lazy {
    FeatureFlagsFactory().createConnectionInfoRepository()
  }

  /**
   * Only the two labels cross the bridge, as a map with the keys yesInteraction and noInteraction.
   */
  private fun KeyAssignment.toWritableNativeMap(): WritableNativeMap {
    val yesTap = yesInteraction
    val noTap = noInteraction
    return WritableNativeMap().apply {
      putString("yesInteraction", yesTap.label)
      putString("noInteraction", noTap.label)
    }
  }

  @ReactMethod
  fun getKeyAssignment(promise: Promise) {
    // A missing name is looked up as an empty string. An unknown category resolves null rather
    // than rejecting.
    val keyAssignment =
      DeviceRegistry.getDeviceCategory(connectionInfoRepo.getCurrentDevice().deviceName ?: "")
    Logger.log { "getKeyAssignment: $keyAssignment" }
    promise.resolve(keyAssignment?.toWritableNativeMap())
  }

  @ReactMethod
  fun isAppSupportWithoutFotaSupported(promise: Promise) {
    // Missing capability data and an unset flag both resolve false, so JS cannot tell them apart.
    val isAppSupportWithoutFotaSupported =
      connectionInfoRepo.getCapabilityData()?.isAppSupportWithoutFotaSupported ?: false
    Logger.log { "isAppSupportWithoutFotaSupported: $isAppSupportWithoutFotaSupported" }
    promise.resolve(isAppSupportWithoutFotaSupported)
  }

  override fun getName(): String {
    return "DeviceCheckerModule"
  }
}
