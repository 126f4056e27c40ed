/*
 * Returns to JavaScript a country's name, written in a given language.
 */
package jp.co.draratro.hes.knock.nativemodule.locale

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.Locale

class LocaleModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "LocaleModule"

    @ReactMethod
    fun getCountryName(countryCode: String, languageCode: String, promise: Promise) {
        val locale = Locale(languageCode, countryCode)
        // The display language comes from the language tag alone, so countryCode "JP" with
        // languageCode "en" gives "Japan".
        val name = locale.getDisplayCountry(Locale.forLanguageTag(languageCode))
        promise.resolve(name)
    }
}
