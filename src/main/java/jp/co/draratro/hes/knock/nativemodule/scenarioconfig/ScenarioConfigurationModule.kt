/*
 * Bridges scenario settings between React Native JavaScript and the native scenario repositories,
 * and pushes scenario history changes to JavaScript as device events. Each @ReactMethod launches
 * its body in a new main-thread coroutine. The body looks the scenario up by name through
 * Scenario.findByName, then reads or writes a state object from the ScenarioRepository. It settles
 * the JavaScript promise with resolve, or with reject and the caught throwable. Music-related
 * calls also need a MusicPresetScenario and, when an app name is passed, a MusicApp parsed from
 * it. The history store is observed from initialize until onCatalystInstanceDestroy, and each
 * changed history item is emitted as lastScenarioUpdateEvent.
 */
package jp.co.draratro.hes.knock.nativemodule.scenarioconfig

import activity.ScenarioConfig
import app.config.builder.FeatureFlagsFactory
import app.log.Logger
import app.playlist2.ScenarioSettingResolver
import app.scenario3.MusicApp
import app.scenario3.ToggleState
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import conditions.ConditionMapper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import settings.SettingsRepository
import velmerex.MusicPresetScenario
import velmerex.OnOff
import velmerex.Scenario
import velmerex.ScenarioRepository
import scenario.history.ScenarioHistoryItem
import scenario.history.ScenarioHistoryObserver
import scenario.history.ScenarioHistoryStore

class ScenarioConfigurationModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * The three repositories are lazy, so each factory call runs only on first access, and each
     * uses its own FeatureFlagsFactory instance. For scenarioStatusRepo, first access happens in
     * initialize when the observer is registered.
     */
    private val settingsRepo: SettingsRepository by lazy { FeatureFlagsFactory().provideSettingsRepo() }
    private val scenarioStatusRepo: ScenarioHistoryStore by lazy { FeatureFlagsFactory().provideScenarioStatusRepo() }
    private val scenarioSettingsRepoManager: ScenarioRepository by lazy { FeatureFlagsFactory().provideScenarioSettingsRepoManager() }

    /**
     * These keys define the map shape shared by getLastScenario results and
     * lastScenarioUpdateEvent payloads, so JavaScript can handle both with the same code.
     */
    companion object {
        private const val KEY_APP_NAME = "appName"
        private const val KEY_SCENARIO_NAME = "scenarioName"
        private const val KEY_TIMESTAMP = "timestamp"
        private const val LAST_SCENARIO_UPDATE_EVENT = "lastScenarioUpdateEvent"
    }

    /**
     * Sends through the JS-side RCTDeviceEventEmitter module, where listeners subscribe by
     * eventName.
     */
    private fun emit(
        eventName: String,
        value: Any?
    ) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, value)
    }

    /**
     * The history item is turned into a bridge map first, because the emitter carries bridge types
     * rather than arbitrary Kotlin objects.
     */
    private fun emitLastScenarioUpdateEvent(scenarioHistoryItem: ScenarioHistoryItem) {
        Logger.d { "emitLastScenarioUpdateEvent: scenarioHistoryItem=$scenarioHistoryItem" }
        val event = scenarioHistoryItem.toWritableMap()
        emit(LAST_SCENARIO_UPDATE_EVENT, event)
    }

    private fun runOnMainScope(action: () -> Unit) {
        MainScope().launch {
            action()
        }
    }

    /**
     * Only onHistoryItemChanged is forwarded to JavaScript; the name-list, config and name
     * callbacks are empty, so those changes produce no event.
     */
    private val scenarioStatusRepoObserver: ScenarioHistoryObserver =
        object : ScenarioHistoryObserver {
            override fun onScenarioNameListChanged(scenarioNameList: List<String>) {
            }

            override fun onScenarioConfigChanged(scenarioConfig: ScenarioConfig) {
            }

            override fun onScenarioNameChanged(scenarioName: Scenario) {
            }

            override fun onHistoryItemChanged(scenarioHistoryItem: ScenarioHistoryItem) {
                emitLastScenarioUpdateEvent(scenarioHistoryItem)
            }
        }

    override fun initialize() {
        super.initialize()
        // Registers the same observer instance that onCatalystInstanceDestroy removes, so removal
        // matches this registration.
        scenarioStatusRepo.addObserver(scenarioStatusRepoObserver)
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        scenarioStatusRepo.removeObserver(scenarioStatusRepoObserver)
    }

    /**
     * JavaScript finds this module under this exact string.
     */
    override fun getName() = "ScenarioConfigurationModule"

    /**
     * Resolves to a string array holding the value of each entry that findPlaylistsForPlace
     * returns for myPlaceId. It is empty when nothing matches, and any exception from the lookup
     * rejects the promise.
     */
    @ReactMethod
    fun getScenariosWithAreaConditionUsing(
        myPlaceId: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "getScenariosWithAreaConditionUsing" }
            runCatching {
                WritableNativeArray().apply {
                    scenarioSettingsRepoManager.findPlaylistsForPlace(myPlaceId).forEach {
                        pushString(it.value)
                    }
                }
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }

        }
    }

    @ReactMethod
    fun getDefaultAppName(
        scenarioName: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "getDefaultAppName: scenarioName=$scenarioName" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                // A null from findByName also fails this check, so unknown names and non-music
                // scenarios are both rejected. After the check, scenario is smart-cast, which
                // gives access to the music defaultSettings.appName().
                if (scenario !is MusicPresetScenario) {
                    throw IllegalArgumentException("scenarioName=$scenarioName")
                }
                scenario.defaultSettings.appName().value
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }


    }

    /**
     * Unlike the music getters, this accepts any known scenario kind. It resolves the default
     * scenarioEnabled value and rejects only for an unknown name.
     */
    @ReactMethod
    fun getDefaultEnabled(
        scenarioName: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "getDefaultScenarioEnabled: scenarioName=$scenarioName" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                    ?: throw IllegalArgumentException("scenarioName=$scenarioName")
                scenario.defaultSettings.scenarioEnabled.value
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    @ReactMethod
    fun getDefaultAvailableTime(
        scenarioName: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "getScenarioTimeCondition: scenarioName=$scenarioName" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                    ?: throw IllegalArgumentException("scenarioName=$scenarioName")
                // A scenario whose default time condition is null is rejected with the same
                // message as an unknown name.
                scenario.defaultSettings.timeCondition.value
                    ?: throw IllegalArgumentException("scenarioName=$scenarioName")
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    /**
     * Resolves null when the store has no last scenario. Otherwise it resolves a map with the same
     * keys as lastScenarioUpdateEvent.
     */
    @ReactMethod
    fun getLastScenario(promise: Promise) {
        runOnMainScope {
            Logger.v { "getLastScenario" }
            runCatching {
                scenarioStatusRepo.lastScenario?.toWritableMap()
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }

    }

    /**
     * Both inputs must parse. For example, an appName that MusicApp.fromValue does not recognise
     * gives null and rejects with only the scenario name in the message. On success, the parsed
     * app is assigned to appName on the state that createDefaultScenarioState returns, and the
     * promise resolves true.
     */
    @ReactMethod
    fun setScenarioAppName(
        scenarioName: String,
        appName: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v {
                "setScenarioAppName: scenarioName=$scenarioName appName=$appName"
            }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                val musicApp = MusicApp.fromValue(appName)
                if (scenario !is MusicPresetScenario || musicApp==null) {
                    throw IllegalArgumentException("scenarioName=$scenarioName")
                }
                val musicSettings = scenarioSettingsRepoManager.createDefaultScenarioState(scenario)
                musicSettings.appName = musicApp
                true
            }.onSuccess {
                it
                promise.resolve(true)
            }.onFailure {
                promise.reject(it)
            }

        }


    }

    /**
     * Reads appName from the same kind of state object that setScenarioAppName writes, and
     * resolves its string value.
     */
    @ReactMethod
    fun getScenarioAppName(
        scenarioName: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "getScenarioAppName: scenarioName=$scenarioName" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                if (scenario !is MusicPresetScenario) {
                    throw IllegalArgumentException("scenarioName=$scenarioName")
                }
                val musicSettings = scenarioSettingsRepoManager.createDefaultScenarioState(scenario)
                musicSettings.appName.value
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }

    }

    /**
     * The lambda parameter named scenarioName shadows the string argument but holds the found
     * Scenario. The assignment inside the let yields Unit, which is non-null, so the elvis throw
     * fires only when findByName returns null.
     */
    @ReactMethod
    fun setScenarioEnabled(
        scenarioName: String,
        enabled: Boolean,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "setScenarioEnabled: scenarioName=$scenarioName enabled=$enabled" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                scenario?.let { scenarioName ->
                    val scenarioSettings = scenarioSettingsRepoManager.createScenarioState(scenarioName)
                    // Maps the Boolean through ToggleState.fromBoolean into playlistType;
                    // getScenarioEnabled reverses this with ToggleState.toBoolean.
                    scenarioSettings.playlistType = ToggleState.fromBoolean(enabled)
                } ?: throw IllegalArgumentException("scenarioName=$scenarioName enabled=$enabled")
                true
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    @ReactMethod
    fun getScenarioEnabled(
        scenarioName: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v {
                "getScenarioEnabled: scenarioName=$scenarioName"
            }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                scenario?.let { scenarioName ->
                    val scenarioSettings = scenarioSettingsRepoManager.createScenarioState(scenarioName)
                    ToggleState.toBoolean(scenarioSettings.playlistType)
                } ?: throw IllegalArgumentException("scenarioName=$scenarioName")
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    /**
     * Rejects for an unknown name and also when ConditionMapper.toTimeCondition gives null for the
     * map. Either failure message includes both inputs.
     */
    @ReactMethod
    fun setScenarioTimeCondition(
        scenarioName: String,
        timeCondition: ReadableMap,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v {
                "setScenarioTimeCondition: scenarioName=$scenarioName timeCondition=$timeCondition"
            }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                    ?: throw IllegalArgumentException("scenarioName=$scenarioName, timeCondition=$timeCondition")
                val condition = ConditionMapper.toTimeCondition(timeCondition)
                    ?: throw IllegalArgumentException("scenarioName=$scenarioName, timeCondition=$timeCondition")
                // The runCatching result here is Unit, so the success branch resolves true itself.
                scenarioSettingsRepoManager.createScenarioState(scenario).currentStatus = condition
            }.onSuccess {
                promise.resolve(true)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    /**
     * The elvis applies to the result of the whole let block. So a null from
     * ConditionMapper.toTimeMap is rejected with the same message as an unknown scenario name.
     */
    @ReactMethod
    fun getScenarioTimeCondition(
        scenarioName: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "getScenarioTimeCondition: scenarioName=$scenarioName" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                scenario?.let {scenarioName ->
                    val scenarioState = scenarioSettingsRepoManager.createScenarioState(scenarioName)
                    val currentStatus = scenarioState.currentStatus
                    ConditionMapper.toTimeMap(currentStatus)
                }?: throw IllegalArgumentException("scenarioName=$scenarioName")
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    /**
     * Converts the map through ConditionMapper.toAreaCondition and stores the result in mode on
     * the scenario state. getScenarioAreaCondition reads this field back.
     */
    @ReactMethod
    fun setScenarioAreaCondition(
        scenarioName: String,
        areaCondition: ReadableMap,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "setScenarioAreaCondition: scenarioName=$scenarioName" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                // The exceptions below are only created, not thrown, so invalid input still resolves true.
                scenario?.let { knownScenario ->
                    val scenarioSettings = scenarioSettingsRepoManager.createScenarioState(knownScenario)
                    ConditionMapper.toAreaCondition(
                        areaCondition
                    )?.let {
                        // mode is assigned only when the conversion yields a non-null value;
                        // otherwise the stored mode stays as it was.
                        scenarioSettings.mode = it
                    } ?: IllegalArgumentException(
                        "scenarioName=$scenarioName, areaCondition=$areaCondition"
                    )
                }?: IllegalArgumentException(
                    "scenarioName=$scenarioName, areaCondition=$areaCondition"
                )
                true
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    /**
     * Unlike the other methods, this one writes no log line. A null from ConditionMapper.toAreaMap
     * is rejected just like an unknown scenario name.
     */
    @ReactMethod
    fun getScenarioAreaCondition(
        scenarioName: String,
        promise: Promise
    ) {
        runOnMainScope {
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                scenario?.let { scenarioName ->
                    val scenarioSettings = scenarioSettingsRepoManager.createScenarioState(scenarioName)
                    ConditionMapper.toAreaMap(scenarioSettings.mode)
                } ?: throw IllegalArgumentException("scenarioName=$scenarioName")
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    /**
     * Resolves the settingName of the playlist setting stored for the given app in the scenario's
     * music state. It rejects when the scenario is not a MusicPresetScenario or when the app name
     * does not parse.
     */
    @ReactMethod
    fun getPlaySetting(
        scenarioName: String,
        appName: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "getPlaySetting: scenarioName=$scenarioName, appName=$appName" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                val musicApp = MusicApp.fromValue(appName)
                if (scenario !is MusicPresetScenario || musicApp==null) {
                    throw IllegalArgumentException("scenarioName=$scenarioName, appName=$appName")
                }
                val musicSettings = scenarioSettingsRepoManager.createDefaultScenarioState(scenario)
                
                musicSettings.getPlaylistSetting(musicApp).settingName
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    @ReactMethod
    fun setPlaySetting(
        scenarioName: String,
        appName: String,
        playSetting: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v {
                "setPlaySetting: scenarioName=$scenarioName, appName=$appName, playSetting=$playSetting"
            }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                val musicApp = MusicApp.fromValue(appName)
                if (scenario !is MusicPresetScenario || musicApp==null) {
                    throw IllegalArgumentException("scenarioName=$scenarioName, appName=$appName")
                }
                val musicSettings = scenarioSettingsRepoManager.createDefaultScenarioState(scenario)
                // ScenarioSettingResolver turns the app and the raw playSetting string into a
                // setting object. savePlaylistSetting runs only when that result is non-null, and
                // the promise resolves true either way.
                ScenarioSettingResolver.resolve(musicApp, playSetting)
                    ?.let {
                    musicSettings.savePlaylistSetting(musicApp, it)
                }
                true
            }.onSuccess {
                promise.resolve(true)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    /**
     * Reads getEnabledStatus from the music state and converts it to a Boolean with
     * OnOff.toBoolean. enableMediaPlaybackOverride writes the same status.
     */
    @ReactMethod
    fun isMediaPlaybackOverrideEnabled(
        scenarioName: String,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "isMediaPlaybackOverrideEnabled: scenarioName=$scenarioName" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                if (scenario !is MusicPresetScenario) {
                    throw IllegalArgumentException("scenarioName=$scenarioName")
                }
                val musicSettings = scenarioSettingsRepoManager.createDefaultScenarioState(scenario)
                OnOff.toBoolean(musicSettings.getEnabledStatus())
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    @ReactMethod
    fun enableMediaPlaybackOverride(
        scenarioName: String,
        enabled: Boolean,
        promise: Promise
    ) {
        runOnMainScope {
            Logger.v { "enableMediaPlaybackOverride: scenarioName=$scenarioName, enaled=$enabled" }
            runCatching {
                val scenario = Scenario.findByName(scenarioName)
                if (scenario !is MusicPresetScenario) {
                    throw IllegalArgumentException("scenarioName=$scenarioName, enabled=$enabled")
                }
                val musicSettings = scenarioSettingsRepoManager.createDefaultScenarioState(scenario)
                // OnOff.fromBoolean is the inverse of the OnOff.toBoolean used by
                // isMediaPlaybackOverrideEnabled, so a value set here reads back as the same
                // Boolean.
                musicSettings.setEnabled(OnOff.fromBoolean(enabled))
                true
            }.onSuccess {
                promise.resolve(it)
            }.onFailure {
                promise.reject(it)
            }
        }
    }

    /**
     * Builds the map used both for events and for getLastScenario. The millisecond timestamp is
     * stored as a double because the bridge map has no long setter and JavaScript numbers are
     * doubles. Whole values up to 2^53 (about 9.0e15 ms) convert exactly.
     */
    private fun ScenarioHistoryItem.toWritableMap() =
        Arguments.createMap().apply {
            putString(KEY_SCENARIO_NAME, scenarioName)
            putString(KEY_APP_NAME, appName.value)
            putDouble(KEY_TIMESTAMP, timestampMs.toDouble())
        }
}
