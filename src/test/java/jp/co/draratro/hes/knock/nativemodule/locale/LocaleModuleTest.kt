/*
 * Checks that getCountryName names a country code in the requested language and returns an unknown
 * code, such as QX, unchanged. The module is taken lazily from a booted StartHost, so boot runs
 * only on the first countryName call.
 */
package jp.co.draratro.hes.knock.nativemodule.locale

import com.facebook.react.bridge.Promise
import examples.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.koin.core.context.stopKoin

@RunWith(RobolectricTestRunner::class)
class LocaleModuleTest {
    private val module = lazy { StartHost().apply { boot() }.modules["LocaleModule"] as LocaleModule }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Calls the module and returns what the promise received, or "reject" plus the code, so a
     * rejection fails the assertion with a readable value; the answer must be settled before the
     * method returns.
     */
    private fun countryName(country: String, language: String): Any? {
        var answer: Any? = null
        val promise = object : Promise {
            override fun resolve(value: Any?) { answer = value }
            override fun reject(code: String, message: String) { answer = "reject $code" }
            override fun reject(code: String, throwable: Throwable) { answer = "reject $code" }
            override fun reject(throwable: Throwable) { answer = "reject" }
        }
        module.value.getCountryName(country, language, promise)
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
