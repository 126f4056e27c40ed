/*
 * Bridges location and reading settings to React Native JavaScript. It covers reverse geocoding of
 * coordinates, the stored weather location, and on/off flags for date-time, weather and
 * temperature readings. Settings calls go straight to SettingsRepository and location calls to
 * WeatherRepo, and both are created lazily from their factories. Locations cross the bridge as
 * maps with latitude, longitude and locationName keys: LocationInfo.from parses them, and
 * toNativeMap writes them back.
 */
package jp.co.draratro.hes.knock.nativemodule.startaday

import android.location.Address
import android.location.Geocoder
import android.os.Build
import app.log.Logger
import app.speech.DayPeriodResolver
import app.system.LocaleHelper
import app.weather.LocationInfo
import app.weather.WeatherError
import app.weather.WeatherResult
import com.facebook.react.bridge.NativeMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class StartADayModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val weatherRepo by lazy(WeatherRepoFactory)
    private val settingsRepo by lazy(SettingsRepoFactory)
    private val languageUtils by lazy(LanguageUtilsFactory)

    /**
     * These keys are shared by the parser and the writer, so the maps sent and received by
     * JavaScript have one shape.
     */
    companion object {
        private const val KEY_LATITUDE = "latitude"
        private const val KEY_LONGITUDE = "longitude"
        private const val KEY_LOCATION_NAME = "locationName"
    }

    override fun getName() = "StartADayModule"

    @ReactMethod
    fun getAddressFromLocation(latitude: Double, longitude: Double, promise: Promise) {

        // The geocoder uses the locale of languageUtils.currentLanguage(), so locality names come
        // back in that language.
        val geocoder =
            Geocoder(reactApplicationContext, LocaleHelper.toLocale(languageUtils.currentLanguage()))

        // From API 33 the listener form is used, and the promise settles in a callback. Older
        // versions use the blocking call, whose list may be null. Both ask for at most one
        // address.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(
                latitude,
                longitude,
                1,
                object : Geocoder.GeocodeListener {
                    override fun onGeocode(location: MutableList<Address>) {
                        Logger.d { "Location: $location" }
                        // Resolves the locality of the first address, or null when the list is
                        // empty or that address has no locality.
                        promise.resolve(location.firstOrNull()?.locality)
                    }

                    override fun onError(errorMessage: String?) {
                        val exception = Exception(errorMessage)
                        Logger.w(exception)
                        promise.reject(exception)
                    }
                }
            )
        } else {
            try {
                val location: MutableList<Address>? =
                    geocoder.getFromLocation(latitude, longitude, 1)
                Logger.d { "Location: $location" }
                promise.resolve(location?.firstOrNull()?.locality)
            } catch (exception: Exception) {
                Logger.w(exception)
                promise.reject(exception)
            }
        }
    }

    @ReactMethod
    fun getIsWeatherServiceSupported(promise: Promise) {
        promise.resolve(DayPeriodResolver.isLanguageSupported(languageUtils))
    }

    @ReactMethod
    fun getLocationInfo(promise: Promise) {
        Logger.d { "getLocationInfo" }
        // Resolves null when the repository holds no location; otherwise it resolves the three-key
        // location map.
        val result = weatherRepo.getLocation()?.toNativeMap()
        promise.resolve(result)
    }

    @ReactMethod
    fun getStartADayDateTimeEnabled(promise: Promise) {
        promise.resolve(settingsRepo.isStartADayDateTimeEnabled())
    }

    @ReactMethod
    fun getStartADayWeatherEnabled(promise: Promise) {
        promise.resolve(settingsRepo.isStartADayWeatherEnabled())
    }

    @ReactMethod
    fun isTemperatureReadingEnabled(promise: Promise) {
        promise.resolve(settingsRepo.isTemperatureReadingEnabled())
    }

    @ReactMethod
    fun isWeatherReadingEnabled(promise: Promise) {
        promise.resolve(settingsRepo.isWeatherReadingEnabled())
    }


    @ReactMethod
    fun registerLocationInfo(location: ReadableMap, promise: Promise) {
        Logger.d { "registerLocationInfo: $location" }

        try {
            // Parsing happens before the coroutine, so a missing key throws
            // IllegalArgumentException here and the catch below rejects the promise.
            val locationInfo = LocationInfo.from(location)
            // The repository call runs in a coroutine on MainScope, so the promise may resolve
            // with the result map after this method has returned.
            MainScope().launch {
                val result = weatherRepo.registerLocationInfo(locationInfo)
                promise.resolve(result.toNativeMap())
            }
        } catch (exception: Exception) {
            Logger.d(exception)
            promise.reject(exception)
        }
    }

    @ReactMethod
    fun setStartADayDateTimeEnabled(isEnable: Boolean, promise: Promise) {
        Logger.d { "setStartADayDateTimeEnabled: isEnable=$isEnable" }
        // Each setter stores the flag and then resolves true, without reading the stored value
        // back.
        settingsRepo.setStartADayDateTimeEnabled(isEnable)
        promise.resolve(true)
    }

    @ReactMethod
    fun setStartADayWeatherEnabled(isEnable: Boolean, promise: Promise) {
        Logger.d { "setStartADayWeatherEnabled: isEnable=$isEnable" }
        settingsRepo.setStartADayWeatherEnabled(isEnable)
        promise.resolve(true)
    }

    @ReactMethod
    fun setTemperatureReading(isEnable: Boolean, promise: Promise) {
        Logger.d { "setTemperatureReading: isEnable=$isEnable" }
        settingsRepo.setTemperatureReadingEnabled(isEnable)
        promise.resolve(true)
    }

    @ReactMethod
    fun setWeatherReading(isEnable: Boolean, promise: Promise) {
        Logger.d { "setWeatherReading: isEnable=$isEnable" }
        settingsRepo.setWeatherReadingEnabled(isEnable)
        promise.resolve(true)
    }

    @Suppress("UNUSED")
    private fun LocationInfo.Companion.from(readableMap: ReadableMap): LocationInfo {
        listOf(
            KEY_LATITUDE, KEY_LONGITUDE, KEY_LOCATION_NAME
        ).forEach {
            require(readableMap.hasKey(it)) {
                "not has $it"
            }
        }

        return LocationInfo(
            latitude = readableMap.getDouble(KEY_LATITUDE),
            longitude = readableMap.getDouble(KEY_LONGITUDE),
            locationName = readableMap.getString(KEY_LOCATION_NAME)!!
        )
    }

    private fun LocationInfo.toNativeMap(): NativeMap {
        return WritableNativeMap().apply {
            putDouble(KEY_LATITUDE, latitude)
            putDouble(KEY_LONGITUDE, longitude)
            putString(KEY_LOCATION_NAME, locationName)
        }
    }

    /**
     * Maps every WeatherError case to the string JavaScript sees: UnknownError gives
     * InvalidLocation, NetworkError gives InternalError, and ApiResponseError gives APIError. The
     * when has no else, so a new WeatherError subtype will not compile until it is mapped here.
     */
    private fun convertErrorReasonToString(error: WeatherError): String {
        return when (error) {
            WeatherError.UnknownError -> "InvalidLocation"
            WeatherError.NetworkError -> "InternalError"
            is WeatherError.ApiResponseError -> "APIError"
        }
    }

    /**
     * Only ApiResponseError carries a message. The other cases give null, and toNativeMap then
     * leaves the message key out.
     */
    private fun getErrorMessage(error: WeatherError): String? {
        return if (error is WeatherError.ApiResponseError) {
            error.errorMessage
        } else {
            null
        }
    }


    @Suppress("UNUSED")
    private fun WeatherResult.toNativeMap(): NativeMap {
        val map = WritableNativeMap()

        // For example, a Failure with ApiResponseError carrying "quota" gives type failure,
        // errorReason APIError and message quota. A Failure with NetworkError gives type failure
        // and errorReason InternalError, with no message. Success gives only type success, and any
        // other WeatherResult yields an empty map.
        when (this) {
            WeatherResult.Success -> {
                map.putString("type", "success")
            }
            is WeatherResult.Failure -> {
                map.putString("type", "failure")
                map.putString("errorReason", convertErrorReasonToString(this.errorReason))
                val message = getErrorMessage(this.errorReason)
                message?.let { map.putString("message", it) }
                Logger.d { "RegisterLocationResult : $map" }
            }

            else -> {
                // nop
            }
        }

        return map
    }
}
