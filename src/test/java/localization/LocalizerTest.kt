/*
 * Checks that Localizer picks its text by the JVM default locale and fills the value into it,
 * changing Locale.getDefault() for each call and restoring it after the test.
 */
package localization

import app.config.builder.commonModule
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalizerTest {
    /**
     * Captured when the test instance is built, so tearDown can restore the JVM-wide default that
     * utterance changes.
     */
    private val saved = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(saved)
        stopKoin()
    }

    /**
     * Sets the default before creating a new Localizer, so each call reads the locale afresh.
     */
    private fun utterance(locale: Locale): String {
        Locale.setDefault(locale)
        return Localizer().localizeWithValue(TextKey.START_A_DAY_DATETIME_UTTERANCE, "X")
    }

    @Test
    fun picksTheTextOfTheDeviceLanguageAndFillsInTheValue() {
        startKoin { modules(commonModule()) }
        assertEquals("Heute ist X.", utterance(Locale.GERMANY))
        assertEquals("今天是 X。", utterance(Locale("zh", "TW")))
        // zh-TW and zh-SG get different texts: one has spaces around X and the other has none.
        assertEquals("今天是X。", utterance(Locale("zh", "SG")))
        // A language without texts of its own gets the US English text.
        assertEquals("Today is X.", utterance(Locale("xx", "YY")))
    }
}
