/*
 * Bridges headset Bluetooth control to React Native JavaScript: promise-based methods start
 * connections, scans and voice-detection changes, and the BLE listeners forward their callbacks as
 * "bleScanEvent" and "bleConnectionEvent" events. A scan is indirect: startScan stores the timeout
 * and runs the autoplay device check, and only its supported-device callback calls
 * scheduleReconnect with the A2DP address. The scan and connection listeners are attached by
 * startBleEventListener and detached by stopBleEventListener or on bridge teardown.
 * deviceBdAddress and deviceName are shared state: scan results set them, disconnects clear them,
 * and connection events read them. enableVoiceDetection parks its promise in voiceDetectWaitJobs
 * until commandObserver sees a matching response or three seconds pass.
 */
package jp.co.draratro.hes.knock.nativemodule.bluetooth

import android.bluetooth.BluetoothManager
import android.content.Context
import app.bluetooth.autoplay.AutoplayDeviceChecker
import app.bluetooth.autoplay.DeviceCallback
import app.bluetooth.autoplay.UnsupportedReason
import app.ble3.ConnectableReason
import app.ble3.ConnectionEvent
import app.ble3.ConnectionListener
import app.ble3.ScanEvent
import app.ble3.ScanListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import app.ble.command.HeadphoneMessage
import component.ComponentUtil
import app.config.builder.FeatureFlagsFactory
import app.connectivity.ConnectableStatus
import device.extra.DeviceExtraData
import app.di4.DependencyProvider
import app.ble.error.CommandError
import app.ble.error.ConnectError
import app.ble.error.DiscoverError
import events.EventEmitter
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import app.log.Logger
import app.system.BluetoothHelper

class BleConnectModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Set from each scan result in onEvent, whatever the device info type, and cleared by
     * onDisconnected; it is attached to the ON_CONNECTED event, so it is null there if no scan
     * result came since the last disconnect.
     */
    private var deviceBdAddress: String? = null
    /**
     * Filled only for DeviceExtraData scan results, by looking up the connected device name for
     * the BLE address.
     */
    private var deviceName: String? = null
    /**
     * Kept because the device-check callback carries no timeout; handleSupportedDeviceFound reads
     * it later and passes it to scheduleReconnect.
     */
    private var scanTimeoutMs: Long = 0L

    /**
     * Pending enableVoiceDetection calls, added and removed inside their coroutines and looked up
     * by commandObserver. Entries are matched only by requested value, so with two pending calls
     * for the same value, a response wakes the first one in the list.
     */
    private val voiceDetectWaitJobs = mutableListOf<VoiceDetectWaitJob>()

    /**
     * job is completed by commandObserver to end the timed wait; isEnable is the requested value
     * used for matching; promise is resolved either by the observer on a response or by the waiter
     * on timeout.
     */
    private class VoiceDetectWaitJob(
        val job: CompletableJob,
        val promise: Promise,
        val isEnable: Boolean,
    )

    /**
     * Built on first use, each through a new FeatureFlagsFactory.
     */
    private val connectionInfoRepo by lazy {
        FeatureFlagsFactory().connectionInfoRepository()
    }

    private val settingsRepo by lazy {
        FeatureFlagsFactory().settingsRepository()
    }

    /**
     * The adapter can be null on hardware without Bluetooth; getIsBluetoothEnabled treats that as
     * disabled.
     */
    private val bluetoothAdapter by lazy {
        val bluetoothManager =
            reactContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    /**
     * Fetched from the application's DependencyProvider on first use, so nothing Bluetooth-related
     * is resolved when the module is constructed.
     */
    private val bleConnectionManager by lazy {
        ComponentUtil.unwrap(
            reactContext.applicationContext,
            DependencyProvider::class.java
        ).getBleConnectionManager()
    }

    override fun getName(): String {
        return "BleConnectModule"
    }

    @ReactMethod
    fun connect(deviceId: String, promise: Promise) {
        Logger.d("connect to $deviceId")
        val connectionMode = 0
        // The promise resolves once the request is handed over; success or failure reaches
        // JavaScript later as a bleConnectionEvent, if listeners are registered.
        bleConnectionManager.connect(deviceId, connectionMode)

        promise.resolve(true)
    }

    @ReactMethod
    fun disconnect(promise: Promise) {
        Logger.d("disconnect")

        bleConnectionManager.disconnect()

        promise.resolve(true)
    }

    @ReactMethod
    fun getCurrentState(promise: Promise) {
        // Resolves the raw value of the manager's state, not a mapped string.
        promise.resolve(bleConnectionManager.getConnectionState().value)
    }

    @ReactMethod
    fun getIsBluetoothEnabled(promise: Promise) {

        // A null adapter and a disabled adapter both resolve false.
        val isEnabled = bluetoothAdapter?.isEnabled ?: false
        if (isEnabled) {
            Logger.d("BluetoothAdapter enabled")
            promise.resolve(true)
        } else {
            promise.resolve(false)
            Logger.d("BluetoothAdapter disabled")
        }
    }

    @ReactMethod
    fun startBleEventListener(promise: Promise) {
        Logger.d("BleConnectModule startBleEventListener")
        registerBleObservers()
        promise.resolve(true)
    }

    @ReactMethod
    fun stopBleEventListener(promise: Promise) {
        Logger.d("BleConnectModule stopBleEventListener")
        unregisterBleObservers()
        promise.resolve(true)
    }

    @ReactMethod
    fun reconnect(promise: Promise) {
        Logger.d("reconnect")
        // Uses the last saved BLE address; the promise resolves true whether or not an address was
        // stored.
        with(connectionInfoRepo.load().bleAddress) {
            if (this != null) {
                Logger.d("reconnect to $this")
                val connectionMode = 0
                bleConnectionManager.connect(this, connectionMode)
            } else {
                Logger.d("lastConnectedBleAddress is null or empty")
            }
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun getLastConnectionResult(promise: Promise) {
        val result = bleConnectionManager.getLastResult()
        Logger.d("getLastConnectionResult result=$result")
        promise.resolve(result.value)
    }

    @ReactMethod
    fun getConnectionInfo(promise: Promise) {
        val info = connectionInfoRepo.load()
        Logger.d("getConnectionInfo info=$info")
        // Any missing field is put as null under its key, so JavaScript always sees all three
        // keys.
        promise.resolve(WritableNativeMap()
            .also {
                it.putString("a2dpAddress", info.a2dpAddress)
                it.putString("bleAddress", info.bleAddress)
                it.putString("deviceName", info.deviceName)
            })
    }

    @ReactMethod
    fun clearConnectionInfo(promise: Promise) {
        connectionInfoRepo.clear()
        Logger.d("clearConnectionInfo")
        promise.resolve(true)
    }

    @ReactMethod
    fun startScan(timeoutMs: Double, promise: Promise) {
        Logger.d("startScan")
        // JavaScript numbers arrive as Double; toLong drops the fraction, e.g. 1500.9 becomes 1500
        // ms.
        scanTimeoutMs = timeoutMs.toLong()
        // Results come back through a2dpConnectionCheckCallback, not through this promise.
        a2dpConnectionChecker.checkConnectedDevice()
        promise.resolve(true)
    }

    @ReactMethod
    fun stopScan(promise: Promise) {
        Logger.d("stopScan")

        bleConnectionManager.stopScan()
        promise.resolve(true)
    }

    private var isObserverRegistered = false
    /**
     * The flag keeps repeated startBleEventListener calls from attaching the same listeners twice.
     */
    private fun registerBleObservers() {
        if (!isObserverRegistered) {
            bleConnectionManager.setScanListener(connectionEventObserver)
            bleConnectionManager.setConnectionListener(commandObserver)

            isObserverRegistered = true
        }
    }

    /**
     * Runs both removals without checking the flag, then resets it so a later register attaches
     * again.
     */
    private fun unregisterBleObservers() {
        bleConnectionManager.removeScanListener(connectionEventObserver)
        bleConnectionManager.removeConnectionListener(commandObserver)

        isObserverRegistered = false
    }

    @ReactMethod
    fun enableVoiceDetection(en: Boolean, promise: Promise) {
        Logger.d("[enableVoiceDetection] $en")
        // runCatching covers only the synchronous part (building, sending and launching); an
        // exception inside the coroutine does not reach the reject below.
        runCatching {
            val message = HeadphoneMessage.SetSpeechDetection(en)
            bleConnectionManager.sendCommand(command = message)

            // await Command responses
            MainScope().launch {
                // isEnable comes from the message, so it equals en and matches the enable field of
                // the response.
                val waitJob =
                    VoiceDetectWaitJob(job = Job(), promise = promise, isEnable = message.enable)
                try {
                    voiceDetectWaitJobs.add(waitJob)
                    // Waits up to 3000 ms for commandObserver to complete the job; join returns
                    // Unit on completion and withTimeoutOrNull yields null on timeout.
                    val completed = withTimeoutOrNull(3000) {
                        Logger.v("enableVoiceDetection wait ...")
                        waitJob.job.join()
                    }
                    // Only the timeout path resolves here; on completion commandObserver has
                    // already resolved with the response value. On timeout the setting is not
                    // saved.
                    if (completed == null) {
                        Logger.v("enableVoiceDetection timeout")
                        // timeout
                        promise.resolve(true)
                    }
                } finally {
                    // Removes the entry on completion, timeout or cancellation, so stale entries
                    // cannot match later responses.
                    voiceDetectWaitJobs.remove(waitJob)
                }
            }
        }
            .onFailure {
                promise.reject("ERROR_ENABLE_VOICE_DETECTION", it.message)
            }
    }

    @ReactMethod
    fun isVoiceDetectionEnabled(promise: Promise) {
        runCatching {
            // Reads the persisted value that commandObserver writes on each
            // SetSpeechDetectionResponse.
            val enable = settingsRepo.loadVoiceDetectionEnabled()
            Logger.d("[isVoiceDetectionEnabled] $enable")
            promise.resolve(enable)
        }
            .onFailure {
                promise.reject("ERROR_IS_VOICE_DETECTION_ENABLED", it.message)
            }
    }

    @Suppress("UnsafeCallOnNullableType")
    private val connectionEventObserver =
        object : ScanListener {
            override fun onScanStarted() {
                Logger.v("onScanStarted")

                // Scan start and stop events carry null in every address and connectable slot.
                EventEmitter.emitBleDiscoveryEvent(
                    reactContext,
                    "bleScanEvent",
                    ScanEvent.ON_SCAN_STARTED.value,
                    null,
                    null,
                    null,
                )
            }

            override fun onScanStopped() {
                Logger.v("onScanStopped")

                EventEmitter.emitBleDiscoveryEvent(
                    reactContext,
                    "bleScanEvent",
                    ScanEvent.ON_SCAN_STOPPED.value,
                    null,
                    null,
                    null,
                )
            }

            // A scan error is reported on the connection channel as ON_COMMUNICATION_ERROR, with
            // the code in the seventh argument.
            @Suppress("DEPRECATION")
            override fun onScanError(error: CommandError) {
                Logger.d("onCommunicationError: $error")
                EventEmitter.emitBleEvent(
                    reactContext,
                    "bleConnectionEvent",
                    ConnectionEvent.ON_COMMUNICATION_ERROR.value,
                    null,
                    null,
                    null,
                    error.code,
                )
            }

            // Emitted as ON_CONNECTION_ERROR with the code in the sixth argument, one slot earlier
            // than onScanError.
            override fun onDiscoverError(error: ConnectError) {
                Logger.d("onConnectionError deviceName=$deviceName identifier=$deviceBdAddress")
                EventEmitter.emitBleEvent(
                    reactContext,
                    "bleConnectionEvent",
                    ConnectionEvent.ON_CONNECTION_ERROR.value,
                    null,
                    null,
                    error.code,
                    null
                )
            }

            override fun onScanWarning(error: DiscoverError) {
                Logger.d("onDiscoveryError error=${error.name}")
                EventEmitter.emitBleDiscoveryEvent(
                    reactContext,
                    "bleScanEvent",
                    ScanEvent.ON_SCAN_ERROR.value,
                    null,
                    null,
                    null,
                    error.code
                )
            }

            // Sends the address and name recorded from the latest scan result.
            override fun onConnected() {
                Logger.d("onConnected deviceName=$deviceName identifier=$deviceBdAddress")
                EventEmitter.emitBleEvent(
                    reactContext,
                    "bleConnectionEvent",
                    ConnectionEvent.ON_CONNECTED.value,
                    deviceBdAddress,
                    deviceName,
                    null,
                    null
                )
            }

            override fun onDisconnected() {
                Logger.d("onDisconnected deviceName=$deviceName identifier=$deviceBdAddress")
                // Cleared before emitting, so a connect after a new scan result does not report
                // the old device.
                if (deviceBdAddress != null) {
                    deviceBdAddress = null
                }
                if (deviceName != null) {
                    deviceName = null
                }
                EventEmitter.emitBleEvent(
                    reactContext,
                    "bleConnectionEvent",
                    ConnectionEvent.ON_DISCONNECTED.value,
                    null,
                    null,
                    null,
                    null
                )
            }

            // A timeout is reported to JavaScript as ON_CONNECTING, not as an error.
            override fun onTimeout() {
                Logger.d("onConnecting")
                EventEmitter.emitBleEvent(
                    reactContext,
                    "bleConnectionEvent",
                    ConnectionEvent.ON_CONNECTING.value,
                    null,
                    null,
                    null,
                    null
                )
            }

            // The address is recorded before the type check, so even an unrecognised device info
            // still updates deviceBdAddress.
            override fun onEvent(
                serviceBleAddress: String,
                deviceInfo: Any
            ) {
                Logger.d("onScanResult")
                deviceBdAddress = serviceBleAddress
                if (deviceInfo is DeviceExtraData) {
                    handleDiscoveredBleDevice(serviceBleAddress, deviceInfo)
                } else {
                    EventEmitter.emitBleDiscoveryEvent(
                        reactContext,
                        "bleScanEvent",
                        ScanEvent.ON_SCAN_ERROR.value,
                        null,
                        null,
                        null,
                        DiscoverError.UNKNOWN_ERROR.code,
                    )
                    Logger.e("Unknown deviceInfo type received after scan, aborting")
                }
            }
        }

    /**
     * Receives the outcome of checkConnectedDevice started by startScan; each outcome other than a
     * supported device becomes a scan error event.
     */
    private val a2dpConnectionCheckCallback = object : DeviceCallback {
        override fun onDeviceSupported(deviceId: String) {
            handleSupportedDeviceFound(deviceId)
        }

        override fun onUnsupported(reason: UnsupportedReason) {

            Logger.d("onNoSupportedDeviceFound $reason")
            EventEmitter.emitBleDiscoveryEvent(
                reactContext,
                "bleScanEvent",
                ScanEvent.ON_SCAN_ERROR.value,
                null,
                null,
                null,
                when (reason) {
                    UnsupportedReason.UNSUPPORTED_DEVICE -> DiscoverError.NO_SUPPORTED_DEVICE_FOUND.code
                    UnsupportedReason.UNSUPPORTED_FIRMWARE_VERSION -> DiscoverError.UNSUPPORTED_FIRMWARE_VERSION.code
                }
            )
        }

        // Reported as NO_BLUETOOTH_DEVICE_CONNECTED on the scan channel.
        override fun onCheckComplete() {
            Logger.d("onNoActiveDevicesFound")

            EventEmitter.emitBleDiscoveryEvent(
                reactContext,
                "bleScanEvent",
                ScanEvent.ON_SCAN_ERROR.value,
                null,
                null,
                null,
                DiscoverError.NO_BLUETOOTH_DEVICE_CONNECTED.code,
            )
        }
    }

    /**
     * Must stay below a2dpConnectionCheckCallback: property initializers run in declaration order,
     * and moving it above would pass a still-null callback.
     */
    private var a2dpConnectionChecker = AutoplayDeviceChecker(reactContext.applicationContext, a2dpConnectionCheckCallback)

    /**
     * Resolves pending voice-detection promises and persists the headset's reported state; all
     * other messages are ignored.
     */
    private val commandObserver = object : ConnectionListener {
        override fun onCommand(command: HeadphoneMessage) {
            when (command) {
                is HeadphoneMessage.SetSpeechDetectionResponse -> {
                    Logger.d("SetSpeechDetectionResponse received: ${command.enable}")
                    // Matched by value only, e.g. a response with enable=true wakes the first
                    // pending call that asked for true.
                    val j = voiceDetectWaitJobs.find { it.isEnable == command.enable }
                    // The isCompleted check stops a duplicate response from resolving the same
                    // promise twice before its finally block removes the entry.
                    if (j != null && !j.job.isCompleted) {
                        j.job.complete()
                        j.promise.resolve(command.enable)
                    }

                    // 先にプロミスに通知する
                    settingsRepo.saveVoiceDetectionEnabled(command.enable)
                }
                else -> {}
            }
        }
    }

    /**
     * Called only for DeviceExtraData results; it emits the address and the connectable status of
     * both services as ConnectableReason values.
     */
    private fun handleDiscoveredBleDevice(serviceBleAddress: String, deviceInfo: DeviceExtraData) {
        deviceBdAddress = serviceBleAddress
        deviceName = BluetoothHelper.getConnectedDeviceName(
            reactContext,
            serviceBleAddress,
        )
        Logger.d("onDiscoveryResult $serviceBleAddress, $deviceInfo, $deviceName")
        EventEmitter.emitBleDiscoveryEvent(
            reactContext,
            "bleScanEvent",
            ScanEvent.ON_SCAN_RESULT.value,
            serviceBleAddress,
            getServiceConnectableType(deviceInfo.autoplayServiceConnectable),
            getServiceConnectableType(deviceInfo.sensorServiceConnectable),
        )
    }

    /**
     * One-to-one mapping from ConnectableStatus to the ConnectableReason value sent to JavaScript;
     * the when is exhaustive, so a new status must be added here.
     */
    private fun getServiceConnectableType(connectableType: ConnectableStatus) = when (connectableType) {
        ConnectableStatus.CONNECTABLE -> ConnectableReason.CONNECTABLE.value
        ConnectableStatus.CONNECTABLE_CALIBRATION_NOT_COMPLETED -> ConnectableReason
            .CONNECTABLE_CALIBRATION_NOT_COMPLETED.value
        ConnectableStatus.NOT_CONNECTABLE_SOUND_AR_OFF -> ConnectableReason
            .NOT_CONNECTABLE_SOUND_AR_OFF.value
        ConnectableStatus.NOT_CONNECTABLE_UNSUPPORTED_SIDE -> ConnectableReason
            .NOT_CONNECTABLE_UNSUPPORTED_SIDE.value
        ConnectableStatus.NOT_CONNECTABLE_UNSUPPORTED -> ConnectableReason
            .NOT_CONNECTABLE_UNSUPPORTED.value
    }

    /**
     * Scans with the timeout most recently stored by startScan.
     */
    private fun handleSupportedDeviceFound(a2dpAddress: String) =
        startBleScan(a2dpAddress, scanTimeoutMs)

    private fun startBleScan(a2dpAddress: String, scanTimeoutMs: Long) {
        Logger.d("scan")
        bleConnectionManager.scheduleReconnect(
            a2dpAddress,
            scanTimeoutMs
        )
    }

    /**
     * Detaches the listeners when the React bridge is torn down, so no events are emitted to a
     * destroyed context.
     */
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        unregisterBleObservers()
    }

    companion object {
        private const val CONNECTION_RETRY_COUNT = 0
    }
}
