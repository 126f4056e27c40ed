/*
 * Checks that EncryptedStorage, installed through StorageAccess, keeps strings, booleans, ints and
 * longs in a shared preferences file and reads them back through a fresh instance. The keystore
 * provider is installed before the first instance is built. The raw preferences are then opened
 * directly to confirm that neither key names nor values appear as written.
 */
package app.storage

import android.content.Context
import androidkeystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptedStorageTest {
    @Test
    fun keepsEachTypeEncryptedAndReadsItBackInANewInstance() {
        AndroidKeyStoreProvider.install()
        val context = RuntimeEnvironment.getApplication()
        StorageAccess.setStorage(EncryptedStorage(context))
        StorageAccess.putString("settings.name", "plain-text-value")
        StorageAccess.putBoolean("settings.flag", true)
        StorageAccess.putInt("settings.count", 7)
        // This value is above the Int range, so a long that had been cut to an int would not read
        // back.
        StorageAccess.putLong("settings.time", 1234567890123L)

        // A second instance over the same file and master key decrypts what the first wrote.
        StorageAccess.setStorage(EncryptedStorage(context))
        assertEquals("plain-text-value", StorageAccess.getString("settings.name", null))
        assertTrue(StorageAccess.getBoolean("settings.flag", false))
        assertEquals(7, StorageAccess.getInt("settings.count", 0))
        assertEquals(1234567890123L, StorageAccess.getLong("settings.time", 0))
        // An absent key reports false from contains. A get returns the given default, which is
        // null for the removed name.
        assertFalse(StorageAccess.contains("settings.missing"))
        StorageAccess.remove("settings.name")
        assertEquals(null, StorageAccess.getString("settings.name", null))

        // Neither the key names nor the values are stored in plain text.
        val raw = context.getSharedPreferences("jp.co.draratro.hes.knock.SDS", Context.MODE_PRIVATE).all
        assertTrue(raw.isNotEmpty())
        assertFalse(raw.keys.any { it.startsWith("settings.") })
        assertFalse(raw.values.any { it.toString().contains("plain-text-value") })
    }
}
