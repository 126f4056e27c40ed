package weather.config

import app.config2.Environment
import app.config2.ServerConfig

/**
 * Where the weather services are reached. The server URL and client key of the Japanese weather
 * service, and a replacement for the US service's address, are settings of the run (system
 * properties), so that a run can point them at a server on this machine.
 */
class WeatherServiceConfig : ServerConfig {
    override val environment: Environment = Environment.PRODUCTION
    override val serverUrl: String get() = System.getProperty(SERVER_URL_PROPERTY, "")
    override val clientKey: String get() = System.getProperty(CLIENT_KEY_PROPERTY, "")

    companion object {
        const val SERVER_URL_PROPERTY = "knock.weather.server.url"
        const val CLIENT_KEY_PROPERTY = "knock.weather.client.key"
        const val NWS_URL_PROPERTY = "knock.weather.nws.url"

        /**
         * Null unless the run gives the US service another address.
         */
        fun nwsUrl(): String? = System.getProperty(NWS_URL_PROPERTY)
    }
}
