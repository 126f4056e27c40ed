/*
 * Sends one log through LogEncryptor with the tag "logs" under Robolectric, with the keystore
 * provider installed before each test. The test checks three things: the stored content differs
 * from the plain text, decrypting with the returned iv restores the text, and after deleteKey
 * decrypting throws AnalyticsExecutionException.
 */
package analytics.upload

import android.app.Application
import androidkeystore.AndroidKeyStoreProvider
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogEncryptorTest {
    private val encryptor = LogEncryptor(KeyManager())

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
    }

    @Test
    fun aLogDecryptsToWhatWasEncryptedUntilItsKeyIsDeleted() {
        val log = """{"actionTypeId":24000,"action":{"isAgree":true}}"""
        val stored = encryptor.encrypt("logs", log)
        assertNotEquals(log, stored.content)

        assertEquals(log, encryptor.decrypt("logs", stored.iv, stored.content).content)

        encryptor.deleteKey("logs")
        try {
            encryptor.decrypt("logs", stored.iv, stored.content)
            // This line is reached only if decrypt returned normally. The catch below does not
            // catch AssertionError, so the test then fails.
            throw AssertionError("decrypted without a key")
        } catch (expected: AnalyticsExecutionException) {
        }
    }
}
