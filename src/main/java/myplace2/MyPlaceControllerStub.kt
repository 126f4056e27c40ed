package myplace2

import country.CountrySelector
import app.log.Logger

/**
 * This service is used when the China country or no country is selected
 * and contains no implementation. It allows us to cover all the MyPlace scenarios
 * for China country when some UI logic is missed.
 */
class MyPlaceControllerStub : MyPlaceController {

    override fun start() { Logger.llDebug("setup") }

    override fun stop() { Logger.llDebug("cleanup") }

    /**
     * Answers true so callers treat every id as known and inside, while still logging the call.
     */
    override fun isKnownPlace(myPlaceId: String): Boolean {
        logIllegalCall("isKnownPlace")
        return true
    }

    override suspend fun isInside(myPlaceId: String): Boolean {
        logIllegalCall("isInside")
        return true
    }

    /**
     * Adding and removing are silent no-ops, unlike the other calls, which are logged.
     */
    override fun addMyPlace(myPlace: MyPlace) = Unit
    override fun removeMyPlace(myPlace: MyPlace) = Unit

    override fun registerObserver(myPlaceEventObserver: MyPlaceEventObserver) = logIllegalCall("registerObserver")
    override fun unregisterObserver(myPlaceEventObserver: MyPlaceEventObserver) = logIllegalCall("unregisterObserver")

    /**
     * Reads the country at call time so the log shows the current selection.
     */
    private fun logIllegalCall(methodName: String) {
        val selectedCountry = CountrySelector.getSelectedCountry()
        Logger.writeMessage("Illegal call to $methodName. " +
                "When China is selected, UI should prevent MyPlaceControllerStub methods from being called. " +
                "Current country = ${selectedCountry}")
    }
}
