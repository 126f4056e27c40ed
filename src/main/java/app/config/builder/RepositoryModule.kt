/*
 * Binds the repositories under their interfaces as lazily built singletons. Some take their
 * dependencies from the container through get(). Others are given a value directly.
 */
package app.config.builder

import app.myplace.MyPlaceRepository
import app.myplace.MyPlaceRepositoryImpl
import app.notification.OsNotificationRepository
import app.notification.OsNotificationRepositoryImpl
import app.renritro.RenriTroRepo
import app.renritro.RenriTroRepoImpl
import app.userstatus.UserStatusManager
import app.userstatus.UserStatusManagerImpl
import calendar.CalendarDisabledDao
import calendar.CalendarRepositoryImpl
import calendar.ServiceLocator
import app.weather.WeatherRepo
import app.weather.WeatherRepoImpl
import org.koin.core.module.Module
import storage.WeatherCache
import org.koin.dsl.module
import velmerex.ScenarioRepository
import velmerex.ScenarioRepositoryImpl

/**
 * Repositories over the headset, the databases and the settings.
 */
fun repositoryModule(): Module = module {
    // The argument is resolved from the container by RenriTroRepoImpl's parameter type.
    single<RenriTroRepo> { RenriTroRepoImpl(get()) }
    single<UserStatusManager> { UserStatusManagerImpl() }
    single<ScenarioRepository> { ScenarioRepositoryImpl() }
    single<MyPlaceRepository> { MyPlaceRepositoryImpl() }
    single<OsNotificationRepository> { OsNotificationRepositoryImpl() }
    // ServiceLocator.service is read on the first request for CalendarDisabledDao. It must be set
    // up before then.
    single<CalendarDisabledDao> { CalendarRepositoryImpl(ServiceLocator.service) }
    // This repository gets its own WeatherCache, created along with it.
    single<WeatherRepo> { WeatherRepoImpl(WeatherCache()) }
}
