/*
 * Contract for per-plugin availability: plugins register with a client name and initial status,
 * get an id for later updates or removal, and observers learn the combined status.
 */
package app.userstatus

import app.status.Availability
import plugin.PluginType

interface UserStatusManager {
    fun registerPlugin(
        clientName: String,
        initialStatus: Availability,
    ): PluginId

    fun getCurrentStatus(): Availability

    fun addObserver(observer: UserStatusObserver)

    fun removePlugin(pluginId: PluginId)

    fun updatePluginStatus(pluginId: PluginId, userStatus: Availability)

    fun removeObserver(observer: UserStatusObserver)

    fun getPluginIdsWithStatus(status: Availability): Set<PluginType>
}
