/*
 * Puts the objects the host has already built into Koin, so other modules can get them by type.
 * The module is built per call, so each set of host objects needs its own module. FeatureRepo is
 * the only definition here that Koin constructs itself.
 */
package app.config.builder

import app.audiofocus.AudioFocusHandler
import app.ble3.BleController
import app.config2.ServerConfig
import app.localnotification.LocalNotificationGenerator
import feature.FeatureRepo
import feature.FeatureRepoImpl
import musicapp.SystemMusicAppClient
import myplace2.MyPlaceController
import org.koin.core.module.Module
import org.koin.dsl.module
import speech.engine.SpeechEngine

/**
 * The platform objects that the host builds, bound by their types.
 */
fun platformModule(
    bleConnectionManager: BleController,
    ttsEngine: SpeechEngine,
    audioFocusHelper: AudioFocusHandler,
    localNotificationGenerator: LocalNotificationGenerator,
    systemMusicAppClient: SystemMusicAppClient,
    autoPlayBuildConfig: ServerConfig,
    platformMyPlaceController: MyPlaceController,
): Module = module {
    // Each single returns the passed-in instance; Koin never constructs or replaces these objects.
    single { bleConnectionManager }
    single { ttsEngine }
    single { audioFocusHelper }
    single { localNotificationGenerator }
    single { systemMusicAppClient }
    single { autoPlayBuildConfig }
    single { platformMyPlaceController }
    // Both arguments are resolved from the container by the constructor's parameter types when
    // FeatureRepo is first requested.
    single<FeatureRepo> { FeatureRepoImpl(get(), get()) }
}
