package jp.co.draratro.hes.knock.nativemodule.locale

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocaleModuleTest {
    private fun countryName(country: String, language: String): Any? {
        var answer: Any? = null
        val promise = object : Promise {
            override fun resolve(value: Any?) { answer = value }
            override fun reject(code: String, message: String) { answer = "reject $code" }
            override fun reject(code: String, throwable: Throwable) { answer = "reject $code" }
            override fun reject(throwable: Throwable) { answer = "reject" }
        }
        LocaleModule(ReactApplicationContext(RuntimeEnvironment.getApplication())).getCountryName(country, language, promise)
        return answer
    }

    @Test
    fun namesTheCountryInTheGivenLanguageAndAnUnknownCodeAsItself() {
        assertEquals("Japan", countryName("JP", "en"))
        assertEquals("日本", countryName("JP", "ja"))
        assertEquals("Deutschland", countryName("DE", "de"))
        assertEquals("QX", countryName("QX", "en"))
    }
}
