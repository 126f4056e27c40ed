/*
 * Registers the settings readers and repositories, the connection info repository and the
 * localization helpers. Each is a Koin single, built on its first request and then shared.
 */
package app.config.builder

import app.config.SettingsReader
import app.config.SettingsReaderImpl
import connection.ConnectionInfoRepository
import connection.ConnectionInfoRepositoryImpl
import localization.LanguageUtils
import localization.Localizer
import org.koin.core.module.Module
import org.koin.dsl.module
import settings.SettingsRepository
import settings.SettingsRepositoryImpl

/**
 * Settings and localization, shared by every area.
 */
fun commonModule(): Module = module {
    // Callers must ask for the interface type; asking for the Impl class finds no definition.
    single<SettingsReader> { SettingsReaderImpl() }
    single<SettingsRepository> { SettingsRepositoryImpl() }
    single<ConnectionInfoRepository> { ConnectionInfoRepositoryImpl() }
    single { LanguageUtils() }
    single { Localizer() }
}
