/*
 * Binds the stores kept in storage, each under its interface, as lazily built singletons. Callers
 * resolve them by the interface type. DataSourceStore is the only one built with an argument, and
 * it is bound by its own class.
 */
package app.config.builder

import app.connection.ConnectionRepo
import app.database.StorageProvider
import app.connection.ConnectionRepoImpl
import app.demomode.DemoModeRepo
import app.demomode.DemoModeRepoImpl
import app.scenario.storage.PreferenceTimeStore
import app.scenario.storage.ScenarioTimeStore
import app.version2.VersionInfoRepository
import app.version2.VersionInfoStore
import headphone.scenario.SharedPrefsWearCountStore
import headphone.scenario.WearCountStore
import org.koin.core.module.Module
import org.koin.dsl.module
import recommendation.LastRecommendationResultRepo
import recommendation.LastRecommendationResultRepoImpl
import recommendation.RecommendedDateStore
import recommendation.RecommendedDateStoreImpl
import scenario.history.ScenarioHistoryStore
import scenario.history.ScenarioHistoryStoreImpl
import scenario5.DataSourceStore

/**
 * Stores kept in the app's storage.
 */
fun dataModule(): Module = module {
    single<VersionInfoStore> { VersionInfoRepository() }
    single<ScenarioTimeStore> { PreferenceTimeStore() }
    single<WearCountStore> { SharedPrefsWearCountStore() }
    single<ScenarioHistoryStore> { ScenarioHistoryStoreImpl() }
    single<DemoModeRepo> { DemoModeRepoImpl() }
    single<ConnectionRepo> { ConnectionRepoImpl() }
    single<LastRecommendationResultRepo> { LastRecommendationResultRepoImpl() }
    single<RecommendedDateStore> { RecommendedDateStoreImpl() }
    // StorageProvider.repository_ is read when DataSourceStore is first requested, not when the
    // module is declared. It must be ready by then.
    single { DataSourceStore(StorageProvider.repository_) }
}
