/*
 * Starts Koin with a module built from the given platform objects, followed by the shared modules
 * for common, data, repository, use case, service and view model definitions. The platform objects
 * are created outside Koin, so they reach the other modules only through the platform module.
 * KoinSetup keeps no state; each call hands its arguments straight to Koin.
 */
package app.config.builder

import app.audiofocus.AudioFocusHandler
import app.ble3.BleController
import app.config2.ServerConfig
import app.localnotification.LocalNotificationGenerator
import musicapp.SystemMusicAppClient
import myplace2.MyPlaceController
import org.koin.core.context.startKoin
import speech.engine.SpeechEngine

/**
 * Koin を起動し、DIモジュールを登録する。
 */
object KoinSetup {
  // 初期化処理
  @JvmStatic
  fun startKoin(
    bleConnectionManager: BleController,
    ttsEngine: SpeechEngine,
    audioFocusHelper: AudioFocusHandler,
    localNotificationGenerator: LocalNotificationGenerator,
    systemMusicAppClient: SystemMusicAppClient,
    autoPlayBuildConfig: ServerConfig,
    platformMyPlaceController: MyPlaceController,
  ) {
    // This uses Koin's global context, which Koin allows to be started only once; a second call
    // while it is running throws.
    startKoin {
      // The platform module is listed first and holds the only instances that are passed in rather
      // than built by Koin.
      modules(
        // プラットフォーム依存
        platformModule(
          bleConnectionManager = bleConnectionManager,
          ttsEngine = ttsEngine,
          audioFocusHelper = audioFocusHelper,
          localNotificationGenerator = localNotificationGenerator,
          systemMusicAppClient = systemMusicAppClient,
          autoPlayBuildConfig = autoPlayBuildConfig,
          platformMyPlaceController = platformMyPlaceController
        ),
        // 依存関係
        commonModule(),
        dataModule(),
        repositoryModule(),
        useCaseModule(),
        serviceModule(),
        viewModelModule(),
      )
    }
  }
}
