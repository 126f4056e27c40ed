/*
 * Checks CountrySelector, which reads and writes the chosen country through StorageAccess, so
 * storage is set first. Nothing is chosen at the start. Of the two codes tried, CN makes isChina
 * and isRestrictedRegion true, and JP makes neither true.
 */
package country

import androidkeystore.AndroidKeyStoreProvider
import app.storage.EncryptedStorage
import app.storage.StorageAccess
import localization.CountryCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountrySelectorTest {
    @Test
    fun restrictsTheRegionOnlyForChina() {
        AndroidKeyStoreProvider.install()
        StorageAccess.setStorage(EncryptedStorage(RuntimeEnvironment.getApplication()))
        // With no stored country, the selection is empty.
        assertEquals("", CountrySelector.getSelectedCountry())
        assertFalse(CountrySelector.isChina)

        CountrySelector.setCountry("CN")
        assertTrue(CountrySelector.isChina)
        assertTrue(CountrySelector.isRestrictedRegion())
        assertEquals(CountryCode.CN, CountryCode.fromCode(CountrySelector.selectedCountryCode()))

        CountrySelector.setCountry("JP")
        assertFalse(CountrySelector.isRestrictedRegion())
        assertNull(CountryCode.fromCode("jp"))
    }
}
