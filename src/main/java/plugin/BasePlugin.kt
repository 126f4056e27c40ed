/*
 * Ties a plugin's lifetime to its registration in a UserStatusManager. start registers the plugin
 * under getPluginName with its current status, then calls onStart. stop calls onStop before
 * removing the registration. In between, subclasses report changes through updateStatus, and the
 * running flag turns a repeated start or stop into a logged no-op.
 */
package plugin

import app.log.Logger
import app.status.Availability
import app.userstatus.PluginId
import app.userstatus.UserStatusManager

abstract class BasePlugin(private val userStatusManager: UserStatusManager) {

    private var running: Boolean = false
    abstract var status: Availability
    abstract fun getPluginName(): String
    abstract fun onStart()
    abstract fun onStop()
    /**
     * Holds PluginId.unknown before start and after stop, and while it does, sendNewStatus only
     * logs an error instead of updating the manager.
     */
    private var pluginId: PluginId = PluginId.unknown

    private fun registerPlugin() {
        pluginId = userStatusManager.registerPlugin(
            getPluginName(),
            initialStatus = status,
        )
    }

    private fun removePlugin() {
        userStatusManager.removePlugin(pluginId)
        Logger.debug("Asked to remove pluginId: $pluginId ")
        pluginId = PluginId.unknown
    }

    private fun sendNewStatus(pluginId: PluginId, userStatus: Availability) {
        if (pluginId != PluginId.unknown) {
            userStatusManager.updatePluginStatus(
                pluginId = pluginId,
                userStatus = userStatus,
            )
        } else {
            Logger.error("Attempt to sendNewStatus without pluginId: pluginId = $pluginId, userStatus = $userStatus ")
        }
    }

    protected fun updateStatus(newStatus: Availability) {
        // Unchanged statuses are dropped, so the status setter and the manager only see real changes.
        if (newStatus != status) {
            status = newStatus
            sendNewStatus(pluginId, newStatus)
        }
    }

    protected fun isRunning(): Boolean {
        return running
    }

    fun start() {
        if (!running) {
            registerPlugin()
            onStart()
            // This is set only after onStart returns, so isRunning reads false inside onStart.
            running = true
        } else {
            Logger.debug("Plugin already running. Ignoring.")
        }
    }

    fun stop() {
        if (running) {
            onStop()
            // onStop runs before removal, so any status it reports still reaches the manager.
            removePlugin()
            running = false
        } else {
            Logger.debug("Plugin already stopped. Ignoring.")
        }
    }
}
