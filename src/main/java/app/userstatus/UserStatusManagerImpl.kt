/*
 * Combines the statuses reported by registered plugins into one Availability (their maximum) and
 * pushes changes to observers. The first registration starts a PeriodicTimer. Until its callback
 * runs, combining is deferred so early plugins can register. The callback then stops the timer,
 * sets the finished flag and computes once. After that, plugin updates and removal of the last
 * plugin recompute, and observers hear only real changes to a defined value, later, from a
 * main-scope coroutine.
 */
package app.userstatus

import app.log.Logger
import app.status.Availability
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import plugin.PluginType

/**
 * Keeps the status reported by each registered plugin and notifies observers
 * when the combined status changes.
 */
class UserStatusManagerImpl : UserStatusManager {
    private val observers: MutableSet<UserStatusObserver> = mutableSetOf()
    private val pluginMap: MutableMap<PluginId, Availability> = mutableMapOf()
    /**
     * Set on the first registerPlugin call and never cleared, so the timer starts at most once per
     * instance.
     */
    private var firstRegistrationDone = false
    /**
     * While false, computeGlobalStatus only logs, so updates are stored in pluginMap but not
     * combined.
     */
    private var pluginsRegistrationFinished = false
    private var currentStatus: Availability = Availability.UNDEFINED

    /**
     * Count of random characters placed after the client name and dash in each id.
     */
    private val pluginIdLength = 6
    private var statusTimer: PeriodicTimer? = null

    private fun computeGlobalStatus(statuses: ArrayList<Availability>) {
        if (pluginsRegistrationFinished) {
            val newStatus = StatusResolver.resolveGlobalStatus(statuses)
            Logger.d("computeGlobalStatus: $currentStatus -> $newStatus")
            // Identical recomputed values cause no callback, so repeated equal updates are silent.
            if (newStatus != currentStatus) {
                currentStatus = newStatus
                updateObservers(newStatus)
            }
        } else {
            Logger.d("isPluginsRegistrationFinished = false, so will delay status computation")
        }
    }

    private fun generatePluginId(clientName: String): String {
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        // Example: client "abc" yields an id such as "abc-Xy3k9Q", drawn from letters and digits.
        val randomSuffix = (1..pluginIdLength).map { chars.random() }.joinToString("")
        return "${clientName}-$randomSuffix"
    }

    /**
     * It shares the monitor with the public methods, so the flag change and the first computation
     * cannot interleave with a registration or update.
     */
    @Synchronized
    private fun finishRegistration() {
        cancelTimer()
        pluginsRegistrationFinished = true
        // The first computation sees every status stored so far, including updates made while the
        // flag was false.
        computeGlobalStatus(ArrayList(pluginMap.values))
    }

    private fun cancelTimer() {
        statusTimer?.stop()
        statusTimer = null
    }

    private fun startTimer() {
        // registerPlugin calls this only before setting firstRegistrationDone, because this check
        // refuses to start once that flag is true.
        if (statusTimer == null && !firstRegistrationDone) {
            statusTimer =
                PeriodicTimerFactory.createTimer(500) {
                    finishRegistration()
                }
        } else {
            Logger.d("Timer already running or isFirstPluginRegistrationDone")
        }
    }

    @Synchronized
    override fun getPluginIdsWithStatus(status: Availability): Set<PluginType> =
        pluginMap
            .toList()
            .mapNotNull { (pluginId, userStatus) ->
                val pluginIdStr = pluginId.asString()
                // The prefix is the text before the first dash, so "abc-Xy3k9Q" gives "abc", and a
                // client name that contains a dash keeps only its first segment.
                val pluginPrefix = pluginIdStr.substringBefore("-")
                val pluginType = PluginType.fromPluginName(pluginPrefix)
                // Only plugins with the requested status contribute. An unrecognised prefix counts
                // as OTHER, and the set merges plugins of the same type.
                if (userStatus == status) pluginType ?: PluginType.OTHER else null
            }.toSet()

    @Synchronized
    override fun registerPlugin(
        clientName: String,
        initialStatus: Availability,
    ): PluginId {
        if (!firstRegistrationDone) {
            Logger.d("Will start startStatusUpdateRestrictionRemovalCountdown")
            startTimer()
            firstRegistrationDone = true
        }
        val pluginId = PluginId(generatePluginId(clientName))
        // Registering never recomputes. The new status is combined only at finishRegistration, at
        // a later update, or when the map empties.
        pluginMap[pluginId] = initialStatus
        Logger.d("getPluginId $pluginId")
        return pluginId
    }

    @Synchronized
    override fun getCurrentStatus(): Availability {
        Logger.d("getCurrentStatus $currentStatus, pluginMap $pluginMap")
        return currentStatus
    }

    override fun addObserver(observer: UserStatusObserver) {
        observers.add(observer)
    }

    @Synchronized
    override fun removePlugin(pluginId: PluginId) {
        if (pluginMap.remove(pluginId) == null) {
            Logger.d("Cannot remove plugin: $pluginId")
        }
        // Removing one of several plugins leaves currentStatus unchanged. An emptied map resolves
        // to UNDEFINED, which is stored but not sent to observers.
        if (pluginMap.isEmpty()) {
            Logger.d("pluginMap is empty")
            computeGlobalStatus(ArrayList(pluginMap.values))
        }
    }

    @Synchronized
    override fun updatePluginStatus(
        pluginId: PluginId,
        userStatus: Availability,
    ) {
        Logger.d("updateStatus called, pluginId: $pluginId, userStatus: $userStatus ")
        // Unknown or already removed ids are ignored, so an update cannot re-add a plugin.
        if (pluginMap.containsKey(pluginId)) {
            pluginMap[pluginId] = userStatus
            computeGlobalStatus(ArrayList(pluginMap.values))
        } else {
            Logger.d("No plugin found. $pluginId")
        }
    }

    private fun updateObservers(newStatus: Availability): Job =
        MainScope().launch {
            // UNDEFINED is kept in currentStatus but never delivered, so observers keep the last
            // defined value.
            if (newStatus == Availability.UNDEFINED) {
                Logger.d("UserStatus.UNDEFINED skipping observer updates")
                return@launch
            }
            // The copy lets observers add or remove themselves during callbacks without disturbing
            // the loop.
            val localObservers = observers.toList()
            localObservers.forEach { it.onStatusChanged(newStatus) }
            Logger.d("New status= $newStatus, observers = $localObservers")
        }

    override fun removeObserver(observer: UserStatusObserver) {
        observers.remove(observer)
    }
}
