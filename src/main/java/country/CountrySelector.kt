package country

import app.settings.GeneralSettingKey
import app.storage.StorageAccess
import localization.CountryCode

/**
 * The country that the user selected, kept in the app's storage; "" while none is selected.
 * Callers read it under several names.
 */
object CountrySelector {
    val instance get() = this

    val currentCountry: String
        get() = StorageAccess.getString(GeneralSettingKey.Country.keyName, null) ?: ""

    fun setCountry(countryCode: String) =
        StorageAccess.putString(GeneralSettingKey.Country.keyName, countryCode)

    fun getSelectedCountry(): String = currentCountry
    fun getCountryCode(): String = currentCountry
    fun selectedCountryCode(): String = currentCountry
    fun currentCountryCode(): String = currentCountry
    fun select(): String = currentCountry

    val isChina: Boolean get() = currentCountry == CountryCode.CN.code

    // Only China restricts the music apps that can be offered.
    fun isRestrictedRegion(): Boolean = isChina
}
