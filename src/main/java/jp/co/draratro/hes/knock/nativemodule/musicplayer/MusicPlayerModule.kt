/*
 * Bridges JavaScript calls to a system music app client. State reads and permission requests go
 * through one client that is built on first use. The catalog, display-info and refresh calls
 * resolve fixed values without touching the client.
 */
package jp.co.draratro.hes.knock.nativemodule.musicplayer

import app.config.builder.FeatureFlagsFactory
import app.log.Logger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import musicapp.SystemMusicAppClient

class MusicPlayerModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return "MusicPlayerModule"
  }

  /**
   * Built once, on first access; a module that never reads state or requests permission never
   * creates the client.
   */
  private val musicPlayerController: SystemMusicAppClient by lazy {
    FeatureFlagsFactory().systemMusicAppClient()
  }

  @ReactMethod
  fun canPlayCatalogContent(promise: Promise) {
    promise.resolve(false)
  }

  @ReactMethod
  fun getMusicPlayerState(promise: Promise) {
    // Reads the state value held at call time, without connecting first.
    val state = musicPlayerController.state.value
    Logger.debug("state: $state", null)
    promise.resolve(state)
  }

  @ReactMethod
  fun getMusicItemDisplayInfo(scenarioName: String, promise: Promise) {
    promise.resolve(null)
  }

  @ReactMethod
  fun requestPermission(promise: Promise) {
    Logger.debug("requestPermission", null)
    // connect runs in a new main-thread coroutine. The promise resolves true only after connect
    // returns, and rejects with any thrown Exception.
    MainScope().launch {
      try {
        musicPlayerController.connect()
        promise.resolve(true)
      } catch (e: Exception) {
        Logger.debug(null, throwable = e)
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun openPlayList(scenarioName: String, title: String, promise: Promise){
    // No-op: the promise is never settled.
  }

  @ReactMethod
  fun refreshMusicItemDisplayInfo(scenarioName: String, promise: Promise) {
    promise.resolve(true)
  }
}
