/*
 * Bridges a multipoint connection repository to React Native. JavaScript queries the repository's
 * state through promise methods and receives two kinds of device events back. The module registers
 * itself as the repository's listener when initialized and unregisters when the bridge instance is
 * destroyed, so events flow only while the module is alive. Every repository call runs inside a
 * coroutine on the main scope, so promises resolve asynchronously after the bridge call returns. A
 * handover request resolves its promise at once, and the actual outcome arrives later as the
 * connectionHandoverResponse event.
 */
package jp.co.draratro.hes.knock.nativemodule.multipoint

import app.log.Logger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import connection.MultiPointConnection
import connection.MultiPointConnection.ConnectionListener
import connection.MultiPointConnection.ConnectionState
import app.di4.DependencyProvider
import component.ComponentUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MultiPointModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext), ConnectionListener {
    override fun getName(): String = "MultiPointModule"

    // Resolved from the application's dependency graph on first use.
    internal val multiPointRepo: MultiPointConnection by lazy {
        ComponentUtil.unwrap(reactContext.applicationContext, DependencyProvider::class.java).getMultiPointRepo()
    }

    override fun initialize() {
        super.initialize()

        runOnMainScope {
            multiPointRepo.addListener(this)
        }
    }

    override fun onCatalystInstanceDestroy() {
        // Removal is launched on the main scope rather than run inline, so it may happen after
        // super has returned.
        runOnMainScope {
            multiPointRepo.removeListener(this)
        }

        super.onCatalystInstanceDestroy()
    }

    @ReactMethod
    fun isMultipointEnabled(promise: Promise) = runOnMainScope {
        Logger.debug("isMultipointEnabled")
        promise.resolve(multiPointRepo.getEnabled())
    }

    @ReactMethod
    fun isMultipointSupported(promise: Promise) = runOnMainScope {
        val supported = multiPointRepo.getHandoverSupported()
        Logger.debug("isMultipointSupported=$supported")
        promise.resolve(supported)
    }

    @ReactMethod
    fun isSensorOccupiedByOtherDevice(promise: Promise) = runOnMainScope {
        Logger.debug("isSensorOccupiedByOtherDevice")
        promise.resolve(multiPointRepo.isConnected())
    }

    @ReactMethod
    fun requestConnectionHandover(promise: Promise) = runOnMainScope {
        Logger.debug("requestConnectionHandover")
        // This only triggers the request. The promise resolves true regardless, and the handover
        // result comes later through onConnectionHandoverResultReceived.
        multiPointRepo.requestStatus()
        promise.resolve(true)
    }

    override fun onConnectionHandoverResultReceived(success: Boolean) {
        emitConnectionHandoverResponse(success)
    }

    override fun onMultiPointStateChanged(
        previous: ConnectionState,
        new: ConnectionState
    ) {
        // The event carries true exactly when the new state is Connected; the previous state is
        // ignored.
        emitSensorOccupiedByOtherDeviceEvent(new is ConnectionState.Connected)
    }

    private fun emit(eventName: String, value: Any) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, value)
    }

    private fun emitConnectionHandoverResponse(success: Boolean) {
        Logger.debug("emitConnectionHandoverResponse: success=$success")
        emit(CONNECTION_HANDOVER_RESPONSE, success)
    }

    private fun emitSensorOccupiedByOtherDeviceEvent(succeeded: Boolean) {
        Logger.debug("emitSensorOccupiedByOtherDeviceEvent: state=$succeeded")
        emit(SENSOR_OCCUPIED_BY_OTHER_DEVICE_EVENT, succeeded)
    }

    private fun runOnMainScope(block: () -> Unit) {
        // Each call creates a new MainScope and launches the block on the main dispatcher, so the
        // caller does not wait for it to finish.
        MainScope().launch {
            block()
        }
    }

    companion object {
        private const val CONNECTION_HANDOVER_RESPONSE = "connectionHandoverResponse"
        private const val SENSOR_OCCUPIED_BY_OTHER_DEVICE_EVENT = "sensorOccupiedByOtherDeviceEvent"
    }
}
