/*
 * Keeps scenario history in StorageAccess key-value storage and passes scenario updates on to a
 * set of observers. The last scenario is split across separate keys for name, app, timestamp and
 * BLE session id, and lastScenario rebuilds it only when the first three exist. Executed scenarios
 * are kept as one JSON map of name to timestamp, which markScenarioExecuted reads, updates and
 * rewrites in full. The lock guards only the observer set; storage reads and writes run outside
 * it.
 */
package scenario.history

import activity.ScenarioConfig
import datetime2.DateTimeUtils
import app.log.Logger
import app.scenario3.MusicApp
import app.storage.StorageAccess
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import velmerex.Scenario
import java.util.HashMap
import java.util.LinkedHashSet

class ScenarioHistoryStoreImpl : ScenarioHistoryStore {

    /**
     * Held by every add, remove and notify on observers.
     */
    private val lock = Any()

    /**
     * Insertion-ordered, so callbacks fire in registration order, and adding an equal observer
     * twice keeps a single entry.
     */
    private val observers = LinkedHashSet<ScenarioHistoryObserver>()

    companion object {
        private const val KEY_LAST_SCENARIO   = "scenario.lastscenario.scenarioname"
        private const val KEY_LAST_APPNAME    = "scenario.lastscenario.appname"
        private const val KEY_LAST_TIMESTAMP  = "scenario.lastscenario.timestamp"

        // Holds a JSON object mapping each executed scenario name to its latest run time in
        // milliseconds.
        private const val KEY_EVER_EXECUTED   = "scenario.ever.executed"
        private const val KEY_MEDIAPLAYBACKOVERRIDE_COUNT   = "scenario.mediaplaybackoverride.count"

        // Read by lastScenario and written only by saveLastScenario.
        private const val KEY_BLE_SESSION_ID  = "scenario.ever.executed.ble.session.id"

    }

    /**
     * The count is 0 when the key is absent, so the first call stores 1.
     */
    override fun incrementMediaPlaybackOverrideCount() {
        val old = getMediaPlaybackOverrideCount()
        StorageAccess.putInt(KEY_MEDIAPLAYBACKOVERRIDE_COUNT, old + 1)
    }

    override fun markScenarioExecuted(scenarioName: String) {
        val codec = Json
        val emptyMap = hashMapOf<String, Long>()

        // The default is an empty map encoded as JSON, so on the first call the map decodes empty
        // and ends up with a single entry.
        val previouslyExecutedString = StorageAccess.getString(KEY_EVER_EXECUTED, codec.encodeToString(emptyMap))
        val currentTimeStamp = DateTimeUtils.currentTimeMillis()

        if (previouslyExecutedString != null) {
            val previouslyExecutedMap = codec.decodeFromString<HashMap<String, Long>>(previouslyExecutedString)
            // Marking the same name again overwrites its timestamp, so each name appears once with
            // its latest run time.
            previouslyExecutedMap[scenarioName] = currentTimeStamp
            saveEverExecuted(previouslyExecutedMap)
        } else {
            Logger.error("previouslyExecutedString is null although default value is supposed to by an empty hashmap")
        }

    }

    /**
     * Returns null unless the name, app and timestamp keys all exist; the BLE session id is
     * optional and is read with a null default.
     */
    override val lastScenario: ScenarioHistoryItem?
        get() {
            if (StorageAccess.contains(KEY_LAST_SCENARIO) && StorageAccess.contains(KEY_LAST_APPNAME) && StorageAccess.contains(
                    KEY_LAST_TIMESTAMP
                )
            ) {
                val scenarioName = StorageAccess.getString(KEY_LAST_SCENARIO, "") ?: ""
                val appString = StorageAccess.getString(KEY_LAST_APPNAME, "")
                // A null stored string skips fromValue and also ends in the fallback below.
                var appName = appString?.let { MusicApp.fromValue(it) }
                if (appName == null) {
                    Logger.error("Invalid last scenario app name")
                    // fall back to Spotify for an unknown app name
                    appName = MusicApp.Spotify
                }
                // The 0 default applies only if storage holds no value despite contains being
                // true.
                val timestamp = StorageAccess.getLong(KEY_LAST_TIMESTAMP, 0L)
                val lastBleSessionId = StorageAccess.getString(KEY_BLE_SESSION_ID, null)
                return ScenarioHistoryItem(scenarioName, appName, timestamp, lastBleSessionId)
            }
            return null
        }


    override fun addObserver(observer: ScenarioHistoryObserver) {
        synchronized(lock) {
            observers.add(observer)
        }
    }

    override fun removeObserver(observer: ScenarioHistoryObserver) {
        synchronized(lock) {
            observers.remove(observer)
        }
    }

    /**
     * Callbacks run inside the lock over a copy of the set, so a callback may add or remove
     * observers.
     */
    override fun notifyScenarioNameList(scenarioNameList: List<String>) {
        synchronized(lock) {
            for (observer in observers.toList()) {
                observer.onScenarioNameListChanged(scenarioNameList)
            }
        }
    }

    /**
     * Uses the same copy-then-iterate pattern under the lock as notifyScenarioNameList.
     */
    override fun notifyScenarioConfig(scenarioConfig: ScenarioConfig) {
        synchronized(lock) {

            for (observer in observers.toList()) {
                observer.onScenarioConfigChanged(scenarioConfig)
            }
        }
    }

    /**
     * Uses the same pattern as the other notify methods, forwarding the Scenario unchanged.
     */
    override fun notifyScenarioName(velmeRex: Scenario) {
        synchronized(lock) {

            for (observer in observers.toList()) {
                observer.onScenarioNameChanged(velmeRex)
            }
        }
    }

    override fun saveLastScenario(item: ScenarioHistoryItem) {

        // Observers are called before the item is written, so a callback that reads lastScenario
        // still sees the previous values.
        synchronized(lock) {
            for (observer in observers.toList()) {
                observer.onHistoryItemChanged(item)
            }
        }

        StorageAccess.putString(KEY_LAST_SCENARIO, item.scenarioName)
        StorageAccess.putString(KEY_LAST_APPNAME, item.appName.value)
        StorageAccess.putLong(KEY_LAST_TIMESTAMP, item.timestampMs)
        // A null session id leaves any earlier stored id in place. For example, saving an item
        // with id "a" and then one with null makes lastScenario return "a" with the newer name.
        if (item.bleSessionId != null) {
            StorageAccess.putString(KEY_BLE_SESSION_ID, item.bleSessionId)
        }
    }

    /**
     * Returns 0 until incrementMediaPlaybackOverrideCount has run at least once.
     */
    override fun getMediaPlaybackOverrideCount(): Int {
        return StorageAccess.getInt(KEY_MEDIAPLAYBACKOVERRIDE_COUNT, 0)
    }

    /**
     * Replaces the whole stored map with the given one.
     */
    private fun saveEverExecuted(map: HashMap<String, Long>) {
        val codec = Json
        val s = codec.encodeToString(map)
        StorageAccess.putString(KEY_EVER_EXECUTED, s)
    }
}
