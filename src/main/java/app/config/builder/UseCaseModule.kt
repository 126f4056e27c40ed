/*
 * Binds the judgment publisher, the sound mapping and players, the text generator and the
 * heartbeat executor as singletons. Their arguments are resolved from the container by parameter
 * type.
 */
package app.config.builder

import app.heartbeat.HeartBeatExecutor
import app.heartbeat.HeartBeatExecutorImpl
import app.sound.SoundFileProvider
import app.sound2.AndroidSoundPlayer
import app.sound2.SoundPlayer
import app.speech.StartADayTextGenerator
import interaction.InteractionHandlerImpl
import interaction.SoundMapper
import judgment.JudgmentPublisher
import judgment.JudgmentPublisherImpl
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * What the scenarios use to judge, speak and play.
 */
fun useCaseModule(): Module = module {
    single<JudgmentPublisher> { JudgmentPublisherImpl(get()) }
    single<SoundMapper> { SoundFileProvider() }
    // app.sound2.SoundPlayer and interaction.SoundPlayer are different types, each with its own
    // binding.
    single<SoundPlayer> { AndroidSoundPlayer() }
    single<interaction.SoundPlayer> { InteractionHandlerImpl(get(), get(), get()) }
    // Bound by its concrete class, so callers ask for StartADayTextGenerator itself.
    single { StartADayTextGenerator(get(), get(), get()) }
    single<HeartBeatExecutor> { HeartBeatExecutorImpl(get(), get()) }
}
