/*
 * Tracks which quick access services the headphone reports as connected, and lets callers wait,
 * with a timeout, for one service id to show up. The listener is attached only in reset(). It
 * replaces the cached list from each state response or change event, and releases any pending
 * waits whose service is now listed. requestConnectionState answers at once from the cache;
 * otherwise it registers a pending job, sends a state request and waits 10 or 20 seconds. The
 * caller's callback is then invoked from a finally block with whether the id is in the list at
 * that moment. dispose() detaches the listener.
 */
package scenario5

import app.ble.command.AppLinkageCommand
import app.ble.command.HeadphoneMessage
import app.ble.error.CommandError
import app.ble3.BleController
import app.ble3.ConnectionListener
import app.bytes2.parseHex
import app.bytes2.toHexString
import app.config.builder.FeatureFlagsFactory
import app.log.Logger.logDebug as logD
import app.log.Logger.verbose as logV
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class QuickAccessConnectionHelper(private val bleConnectionManager: BleController) {
    /**
     * Holds hex-string service ids such as "0002"; each report replaces the whole list.
     */
    private val connectedQaServices = mutableListOf<String>()
    private val pendingJobs = mutableSetOf<ConnectionJob>()
    private val client by lazy { FeatureFlagsFactory().connectionInfoRepository() }

    private val connectionListener: ConnectionListener = object : ConnectionListener {
        override fun onError(error: CommandError) {
            super.onError(error)
        }

        override fun onCommand(command: HeadphoneMessage) {
            super.onCommand(command)
            // Both message types carry the full set of connected services, converted to hex
            // strings so they compare with the ids passed to requestConnectionState.
            if (command is HeadphoneMessage.GetQuickAccessStateResponse) {
                val connectedQaServices =
                    command.qaServices.serviceIds.map { qaService -> qaService.toHexString() }
                logD("GetQuickAccessStateResponse: connectedQaServices=${connectedQaServices}")
                updateConnectedServices(connectedQaServices)
            } else if (command is HeadphoneMessage.QuickAccessStateChangedEvent) {
                val connectedQaServices =
                    command.qaServices.serviceIds.map { qaService -> qaService.toHexString() }
                logD("QuickAccessStateChangedEvent: connectedQaServices=${connectedQaServices}")
                updateConnectedServices(connectedQaServices)
            }
        }

        override fun onCommandResult(command: AppLinkageCommand) {
            super.onCommandResult(command)
        }

    }

    private fun updateConnectedServices(services: List<String>) {
        // Replacing rather than merging means that a service missing from the latest report counts
        // as disconnected.
        connectedQaServices.clear()
        connectedQaServices.addAll(services)

        // Release every waiting request whose service is now connected
        pendingJobs.forEach { connectionJob ->
            val isTargetQuickAccessServiceConnected = services.contains(connectionJob.qaServiceId)
            if (isTargetQuickAccessServiceConnected && connectionJob.job.isCompleted.not()) {
                connectionJob.job.complete()
            }
        }
    }

    private fun requestConnectionState(
        qaServiceId: String,
        isLongWait: Boolean = false,
        listener: (response: QuickAccessConnectionResponse) -> Unit
    ) {
        // Fast path: the callback runs synchronously on the caller's thread, and nothing is sent
        // to the device.
        val isTargetQuickAccessServiceConnected = connectedQaServices.contains(qaServiceId)
        logV("isTargetQuickAccessServiceConnected=$isTargetQuickAccessServiceConnected connectedQaServices=${connectedQaServices}")
        if (isTargetQuickAccessServiceConnected) {
            return listener(QuickAccessConnectionResponse(true))
        }
        // Each call starts its own coroutine on the main dispatcher; the callback in the finally
        // block runs there.
        MainScope().launch {
            val job = ConnectionJob(Job(), qaServiceId)
            try {
                // The job is registered before the request is sent, so an update handled after the
                // send can release it.
                pendingJobs.add(job)

                bleConnectionManager.sendCommand(HeadphoneMessage.GetQuickAccessStateRequest)

                if (isLongWait) {
                    // The target command is sent only when the capability reports app launch
                    // support; otherwise the long wait just waits longer.
                    val capability = client.getCapability()
                    if (capability != null && capability.isAppLaunchCommandSupported) {
                        val command = HeadphoneMessage.QuickAccessTarget(qaServiceId.parseHex())
                        bleConnectionManager.sendCommand(command)
                    }
                }

                val waitTime = if (isLongWait) 20_000L else 10_000L
                // The result is Unit if the job is completed and null on timeout.
                val result = withTimeoutOrNull(waitTime) {
                    logV("requestConnectionState is waiting. qaServiceId=${qaServiceId}, waitTime=${waitTime}")
                    job.job.join()
                }

                if (result == null) {
                    logV("requestConnectionState is timeout. qaServiceId=${qaServiceId}")
                }
            } finally {
                // The finally block runs on release, timeout or cancellation. The answer is read
                // from the list rather than from how the wait ended, so a wait released by reset()
                // reports false, because reset() clears the list first.
                pendingJobs.remove(job)

                val customData =
                    QuickAccessConnectionResponse(connectedQaServices.contains(qaServiceId))
                listener.invoke(customData)
            }
        }
    }

    /**
     * Re-attaches the listener and releases every pending wait, so each waiting caller then
     * receives false.
     */
    fun reset() {
        bleConnectionManager.setConnectionListener(connectionListener)
        connectedQaServices.clear()
        pendingJobs.forEach { connectionJob ->
            if (connectionJob.job.isCompleted.not()) {
                connectionJob.job.complete()
            }
        }
        pendingJobs.clear()
    }

    fun waitFor0002(action: (response: QuickAccessConnectionResponse) -> Unit) =
        requestConnectionState("0002", listener = action)

    fun waitFor0007(action: (response: QuickAccessConnectionResponse) -> Unit) =
        requestConnectionState("0007", listener = action)

    /**
     * Only this service uses the long wait, with its 20-second timeout and the optional target
     * command.
     */
    fun waitFor0001(action: (response: QuickAccessConnectionResponse) -> Unit) =
        requestConnectionState("0001", true, action)

    data class QuickAccessConnectionResponse(val isConnected: Boolean)

    /**
     * Pending jobs are dropped without being completed, so their coroutines wait until the timeout
     * and then report false.
     */
    fun dispose() {
        connectedQaServices.clear()
        pendingJobs.clear()
        bleConnectionManager.removeConnectionListener(connectionListener)
    }

    private class ConnectionJob(val job: CompletableJob, val qaServiceId: String)

    companion object
}
