/*
 * Gives line limits that depend on the detected language: a max of 40 and a min of 20 for
 * languages in TextLimiterFactory.cjkLanguages, otherwise 20 and 10. Both getters call
 * detectLanguage again on every read.
 */
package app.notification2

import app.text.TextLimiterFactory
import localization.LanguageUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NotificationLimits : KoinComponent {
    private val settings: LanguageUtils by inject()

    val maxLines: Int
        get() {
            val locale = settings.detectLanguage()
            return if (locale in TextLimiterFactory.cjkLanguages) 40 else 20
        }

    val minLines: Int
        get() {
            val locale = settings.detectLanguage()
            return if (locale in TextLimiterFactory.cjkLanguages) 20 else 10
        }
}
