/*
 * Tracks the multipoint (connection handover) state of headphones over a BleController. start
 * registers one command listener, asks for the headphone status and loads the handover-supported
 * flag, either from the stored capability or by requesting it. Incoming messages are handled under
 * one lock. Status responses go straight to the subclass's handleCommand. Change events first
 * recompute enabled, Result messages are passed to listeners, and capability answers set
 * handoverSupported. Subclasses move the state with setState and report it with
 * notifyStateChanged. stop unregisters the listener and resets to Idle.
 */
package connection

import app.ble3.BleController
import app.ble.command.HeadphoneMessage
import connection.ConnectionInfoRepository
import domain.model.HpOverallStatus
import domain.model.MultipointSetting
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal abstract class BaseMultiPointConnection(
    private val bleConnectionManager: BleController
) : MultiPointConnection, KoinComponent {

    /**
     * onCommand, stop, addListener and removeListener all synchronize on this one object, so
     * callbacks and listener changes run one at a time.
     */
    private val lock = Any()

    /**
     * linkedSetOf notifies listeners in registration order, and adding the same listener twice
     * keeps a single entry.
     */
    private val listeners: MutableSet<MultiPointConnection.ConnectionListener> = linkedSetOf()
    private var state: MultiPointConnection.ConnectionState = MultiPointConnection.ConnectionState.Idle

    // resolved lazily from the component's own scope, or from the root scope otherwise
    private val repository: ConnectionInfoRepository by inject()

    /**
     * Null means not yet known; refreshHandoverSupported or a GetCapabilitiesResponse sets it.
     */
    private var handoverSupported: Boolean? = null
    /**
     * Stays null until the first HeadphoneStatusChangeEvent, because GetHeadphoneStatusResponse
     * goes to handleCommand without calling applyStatus.
     */
    private var enabled: Boolean? = null

    /**
     * Runs while holding lock, so a subclass can call setState and notifyStateChanged from here
     * without taking the lock again.
     */
    protected abstract fun handleCommand(status: HpOverallStatus)

    /**
     * A single instance is kept so that stop removes exactly the listener that start registered.
     */
    private val commandListener = object : app.ble3.ConnectionListener {
        override fun onCommand(command: HeadphoneMessage) {
            synchronized(lock) {
                // Message types not listed here are ignored.
                when (command) {
                    is HeadphoneMessage.GetHeadphoneStatusResponse -> handleCommand(command.headphoneStatus)
                    is HeadphoneMessage.HeadphoneStatusChangeEvent -> {
                        // Applied before handleCommand so the subclass sees enabled
                        // already updated for this status.
                        applyStatus(command.headphoneStatus)
                        handleCommand(command.headphoneStatus)
                    }

                    is HeadphoneMessage.Result -> notifyHandoverResult(command.success)
                    is HeadphoneMessage.GetCapabilitiesResponse -> applyHandoverSupported(command.data.isConnectionHandoverSupported)
                    else -> {}
                }
            }
        }
    }

    private fun applyHandoverSupported(value: Boolean) {
        handoverSupported = value
    }

    /**
     * Example: with handoverSupported true and ENABLED_IF_SUPPORTED, enabled is true; any other
     * setting, or handoverSupported false, gives false.
     */
    private fun applyStatus(status: HpOverallStatus) {
        // False, never null, when handoverSupported is still null, e.g. a status event arrives
        // before any capability answer.
        enabled = handoverSupported == true &&
                status.multipointSetting == MultipointSetting.ENABLED_IF_SUPPORTED
    }

    private fun refreshHandoverSupported() {
        val capability = repository.getCapability()
        if (capability == null) {
            // With no stored capability, handoverSupported stays null until a
            // GetCapabilitiesResponse reaches applyHandoverSupported.
            bleConnectionManager.sendCommand(HeadphoneMessage.GetCapabilitiesRequest)
        } else {
            handoverSupported = capability.isConnectionHandoverSupported
        }
    }

    /**
     * Reads the repository directly, not the cached handoverSupported field, so it is null
     * whenever no capability is stored.
     */
    override fun getHandoverSupported(): Boolean? = repository.getCapability()?.isConnectionHandoverSupported

    /**
     * Listeners hear about the move to Idle only when the state wasn't already Idle, since
     * notifyStateChanged skips equal states.
     */
    override fun stop() {
        bleConnectionManager.removeConnectionListener(commandListener)
        synchronized(lock) {
            val oldState = state
            state = MultiPointConnection.ConnectionState.Idle
            notifyStateChanged(oldState, MultiPointConnection.ConnectionState.Idle)
        }
    }

    /**
     * The listener is registered before the status request is sent, so that the response is
     * handled.
     */
    override fun start() {
        bleConnectionManager.setConnectionListener(commandListener)
        bleConnectionManager.sendCommand(HeadphoneMessage.GetHeadphoneStatusRequest)
        refreshHandoverSupported()
    }

    override fun removeListener(listener: MultiPointConnection.ConnectionListener) {
        synchronized(lock) {
            listeners.remove(listener)
        }
    }

    override fun getEnabled(): Boolean? {
        return enabled
    }

    /**
     * SensorConnectedState counts as not connected; only Connected returns true.
     */
    override fun isConnected(): Boolean = state is MultiPointConnection.ConnectionState.Connected


    override fun getState() = state

    override fun addListener(listener: MultiPointConnection.ConnectionListener) {
        synchronized(lock) {
            listeners.add(listener)
        }
    }

    protected fun getCurrentState() = state

    /**
     * Does not notify listeners; a caller pairs it with notifyStateChanged to report the change.
     */
    protected fun setState(state: MultiPointConnection.ConnectionState) {
        this.state = state
    }

    override fun requestStatus() {
        bleConnectionManager.sendCommand(HeadphoneMessage.ClearRequest)
    }

    protected fun notifyHandoverResult(received: Boolean) {
        listeners.forEach { it.onConnectionHandoverResultReceived(received) }
    }

    protected fun notifyStateChanged(
        previousState: MultiPointConnection.ConnectionState,
        newState: MultiPointConnection.ConnectionState
    ) {
        // SensorConnectedState compares by its flag, so going from SensorConnectedState(true) to
        // another SensorConnectedState(true) sends nothing.
        if (previousState != newState) {
            listeners.forEach { it.onMultiPointStateChanged(previousState, newState) }
        }
    }
}
