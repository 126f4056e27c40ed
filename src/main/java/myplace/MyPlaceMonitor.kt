/*
 * Plugin that watches place changes reported by MyPlaceController and turns them into scenario
 * triggers. start registers one observer and stop unregisters it, and the started flag makes
 * repeated calls to either harmless. An added place yields an enter trigger only if it is a gym
 * the controller knows, while any removed place yields an exit trigger.
 */
package myplace

import app.log.Logger
import app.scenario4.BasePlugin
import country.CountrySelector
import myplace2.MyPlace
import myplace2.MyPlaceController
import myplace2.MyPlaceEventObserver
import myplace2.PlaceType
import org.koin.core.component.KoinComponent
import scenario5.BluetoothActionHandler

class MyPlaceMonitor(
    contentsGenerator: BluetoothActionHandler,
    private val myPlaceController: MyPlaceController,
) : BasePlugin(
    contentsGenerator = contentsGenerator,
),
    KoinComponent {
    /**
     * Prevents registering the listener twice and prevents unregistering a listener that was never
     * registered.
     */
    private var started = false

    private val myPlaceListener =
        object : MyPlaceEventObserver {
            override fun onPlaceAdded(myPlace: MyPlace) {
                checkGymArrival(myPlace = myPlace)
            }

            override fun onPlaceRemoved(myPlace: MyPlace) {
                generateScenario(scenarioData = MyPlaceEvent.ON_EXIT.createTrigger())
            }
        }

    private fun checkGymArrival(myPlace: MyPlace) {
        val isGymPlace = myPlace.placeType == PlaceType.Gym
        val isRepoDefinedPlace = myPlaceController.isKnownPlace(myPlaceId = myPlace.id)

        // Both conditions are required: a known non-gym place or an unknown gym only logs.
        if (isGymPlace && isRepoDefinedPlace) {
            generateScenario(scenarioData = MyPlaceEvent.ON_ENTER.createTrigger())
            Logger.d("Arrival place is a known gym")
        } else {
            Logger.d("Not a gym or place not in repo, therefore no Gym trigger will be issued")
        }
    }

    override fun stop() {
        if (started) {
            myPlaceController.unregisterObserver(myPlaceEventObserver = myPlaceListener)
            started = false
        }
    }

    override fun start() {
        // Returns before started is set, so no observer is ever registered in this case and a
        // later stop does nothing.
        if (CountrySelector.isChina) {
            Logger.d("PP country is China, therefore will abort setup thus disabling this plugin")
            return
        }

        if (!started) {
            started = true
            myPlaceController.registerObserver(myPlaceEventObserver = myPlaceListener)
        }
    }
}
