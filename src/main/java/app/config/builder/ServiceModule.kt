/*
 * Binds mediation, connection monitoring, recommendation, device state and sound. All but
 * SoundPlugin are singletons.
 */
package app.config.builder

import app.devicestate.DeviceStateRepo
import app.mediation.DefaultMediationManager
import app.mediation.MediationManager
import app.mediation2.MediationRepository
import app.wearable.log.BleConnectionMonitor
import app.wearable.log.Lifecycle
import org.koin.core.module.Module
import org.koin.dsl.module
import recommendation2.RecommendationEngine
import recommendation2.RecommendationEngineImpl
import recommendation2.RecommendationExecutor
import app.sound.SoundPlugin

/**
 * The services that run while the headset is connected.
 */
fun serviceModule(): Module = module {
    // The MediationRepository is created for this manager and is not shared through Koin.
    single<MediationManager> { DefaultMediationManager(get(), MediationRepository()) }
    single<Lifecycle> { BleConnectionMonitor(get()) }
    // The executor is created here; the other two arguments come from the container.
    single<RecommendationEngine> { RecommendationEngineImpl(get(), RecommendationExecutor(), get()) }
    single { DeviceStateRepo() }
    // A factory: every request builds a new SoundPlugin.
    factory { SoundPlugin(get()) }
}
