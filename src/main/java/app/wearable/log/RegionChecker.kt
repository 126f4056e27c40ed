/*
 * Reports whether the country code from CountrySelector maps to JP, US or CA. AnalyticsLogger uses
 * this to gate media-and-call events.
 */
package app.wearable.log

import country.CountrySelector
import localization.CountryCode

class RegionChecker {
    private fun isInSupportedRegion() : Boolean {
        val regions = listOf(
            CountryCode.JP,
            CountryCode.US,
            CountryCode.CA
        )
        val currentCode = CountryCode.fromCode(CountrySelector.selectedCountryCode())

        return currentCode in regions
    }

    fun isSupported() : Boolean = isInSupportedRegion()
}
