/*
 * Chooses which MyPlaceController callers receive, based on the country code currently selected.
 * The choice is made again on every call.
 */
package myplace2

import country.CountrySelector
import localization.CountryCode
import app.log.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Factory which, based on the selected country, provides the specific API
 */
internal object MyPlaceControllerProvider : KoinComponent {

    /**
     * Koin resolves this lazily, so the real controller is only created the first time a non-stub
     * country is selected.
     */
    private val realController: MyPlaceController by inject()

    private val stubController: MyPlaceController = MyPlaceControllerStub()

    fun getMyPlaceController(): MyPlaceController {
        val selectedCountry = CountrySelector.getSelectedCountry()

        // An empty selection is treated like CN: both return the stub. Any other code returns the
        // injected controller.
        return if (selectedCountry == CountryCode.CN.code || selectedCountry.isEmpty()) {
            Logger.llDebug("selectedCountry is $selectedCountry. MyPlaceControllerStub will be loaded")
            stubController
        } else {
            Logger.llDebug("selectedCountry is $selectedCountry. The real MyPlaceControllerImpl will be loaded")
            realController
        }
    }
}
