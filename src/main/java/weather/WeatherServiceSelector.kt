package weather

import app.config2.ServerConfig
import app.http.HttpClientFactory
import app.weather.nws.NWSWeatherAPI
import localization.CountryCode
import localization.SupportedLocale
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import seeds.SeedsWeatherAPI

/**
 * The weather service of the selected country: the Japanese service in Japan, the US National
 * Weather Service in the US, none elsewhere.
 */
object WeatherServiceSelector : KoinComponent {
    private val httpClient by lazy { HttpClientFactory().httpClient }

    fun select(country: String, locale: SupportedLocale): WeatherService? =
        when (country) {
            CountryCode.JP.code -> SeedsWeatherAPI(httpClient, get<ServerConfig>(), locale)
            CountryCode.US.code -> NWSWeatherAPI(httpClient)
            else -> null
        }
}
