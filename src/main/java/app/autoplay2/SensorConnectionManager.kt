/*
 * Keeps a headphone sensor linked and its accelerometer switched on. connectSensor validates the
 * stored Bluetooth address, gets a cached SensorDevice, attaches the event listener and starts
 * connecting. When the device reports onConnected, enableSensor sends the accelerometer
 * configuration. A failed configure schedules a timed retry, unless the status repository reports
 * the sensor occupied or a call active; during a call the retry instead waits for the call to end.
 * Samples with a positive timestamp are converted to floats and passed to every registered
 * AccelDataListener. connectionState, retryHandle and sensorDevice are shared by these callbacks,
 * and disconnectSensor resets all three.
 */
package app.autoplay2

import android.content.Context
import app.ble3.ByteConstants
import app.callback.ResponseCallback
import app.config.SettingKey
import app.config.builder.FeatureFlagsFactory
import app.renritro.RenriTroObserver
import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord
import app.ble3.Logger
import app.sensor3.SensorCache
import app.sensor3.SensorDevice
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import connection.ConnectionInfoRepository
import domain.model.ActiveState
import domain.model.HpOverallStatus
import types.CommunicationError
import types.ConfigChangeReason
import types.ConnectionError
import types.DisconnectReason
import app.connectivity.SensorType
import android.bluetooth.BluetoothAdapter
import telemetry.AccData
import telemetry.AxisConfig
import telemetry.DebugLogData
import telemetry.SensorData

class SensorConnectionManager(
    private val context: Context,
    private val connectionInfoRepo: ConnectionInfoRepository
) {
    /**
     * The state becomes CONNECTING in connectSensor and CONNECTED only after a successful
     * configure, because onConnected alone does not change it. It returns to DISCONNECTED on link
     * failure or disconnectSensor.
     */
    private enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * INITIAL_MS is used only for the attempt made right after onConnected, and every later
     * attempt passes REGULAR_MS. For example, a failure just after connecting retries in 5000 ms,
     * and each further failure retries 30000 ms later.
     */
    private enum class SensorInterval(val delayMs: Long){
        INITIAL_MS(5000),
        REGULAR_MS(30000),
    }

    private var connectionState = ConnectionState.DISCONNECTED

    private var sensorDevice: SensorDevice? = null

    private var isCalibrating = false
    private var isCallingOngoing = false
    private var retryHandle: PeriodicTimer? = null

    // Accelerometer configuration passed to the sensor when enabling it
    private val sensorConfig = hashMapOf(
        SensorType.ACC to AxisConfig(25, 40)
    )

    private val settingsRepo = FeatureFlagsFactory().settingsReader()
    private val statusRepo = FeatureFlagsFactory().renriTroRepo()

    /**
     * retryEnableSensor registers this listener while a call is active. When the call turns
     * INACTIVE, it retries with the regular delay and then unregisters itself.
     */
    private val statusListener = object : RenriTroObserver {
        override fun onStatusChanged(newStatus: HpOverallStatus) {
            if (newStatus.isCalling == domain.model.ActiveState.INACTIVE) {
                enableSensor(SensorInterval.REGULAR_MS.delayMs)
                statusRepo.removeObserver(this)
            }
        }
    }

    private val sensorEventListener = object : SensorDevice.SensorListener {
        override fun onDataAvailable(
            reason: ConfigChangeReason,
            axisSensorsConfig: HashMap<SensorType, AxisConfig>
        ) {
            logD("Sensor onAxisSensorConfigChanged: reason $reason, axisConfig: $axisSensorsConfig")
            when (reason) {
                ConfigChangeReason.DEVICE_SETTING -> {
                    // An empty config sets the flag and a non-empty one clears it, so
                    // isCalibrating() reflects only the latest DEVICE_SETTING notification.
                    isCalibrating = axisSensorsConfig.isEmpty()
                    logD("isCalibrating = $isCalibrating")
                }

                ConfigChangeReason.CALLING -> {
                    isCallingOngoing = axisSensorsConfig.isEmpty()
                    logD("isCallingOngoing = $isCallingOngoing")
                }

                ConfigChangeReason.SOUND_AR_APP -> {
                    logD("AxisSensorConfigChangedReason.SOUND_AR_APP")
                }

                else -> {}
            }
        }

        override fun onMapReceived(sensorData: HashMap<SensorType, SensorData?>) {
            // The nullable cast yields null when there is no ACC entry, but a value of another
            // type under ACC would throw.
            val accelData = sensorData[SensorType.ACC] as AccData?
            if (accelData != null) {
                // The setting is read for every sample, so toggling it takes effect on the next
                // sample.
                val isAccelLoggingEnabled = settingsRepo.getBoolean(SettingKey.AccelSensorLogEnabled, false)
                if (isAccelLoggingEnabled) {
                    logD("timestamp=" + accelData.timestamp + ", " +
                            "accData=" + accelData.x.toFloat() + "," + accelData.y.toFloat() + "," + accelData.z.toFloat() )
                }
            }
            if (accelData != null) {
                val timestamp = accelData.timestamp
                // A sample with a null or non-positive timestamp may still be logged above, but it
                // never reaches observers.
                if (timestamp != null && timestamp > 0) {
                    val x = accelData.x.toFloat()
                    val y = accelData.y.toFloat()
                    val z = accelData.z.toFloat()
                    observers.forEach { it.onAccelData(timestamp, x, y, z) }
                }
            }
        }

        override fun onFailure(communicationError: CommunicationError) {
        }

        override fun onNotifyInvalid(sensorError: CommunicationError) {
            logD("Sensor onAxisSensorDataError: $sensorError")
        }

        override fun onResultReceived(logData: DebugLogData) {
        }

        override fun onErrorCode(error: ConnectionError, type: Int) {
            logD("onConnectionError: $error, type = $type")
        }

        override fun onCommandFailed(error: CommunicationError) {
            logD("onCommunicationError: $error")
        }

        override fun onConnected() {
            logD("SensorDevice: onConnected")
            enableSensor(SensorInterval.INITIAL_MS.delayMs)

        }

        override fun onLinkFailure(reason: DisconnectReason) {
            logD("onDisconnected with reason: $reason")
            // Neither the retry nor sensorDevice is cleared here. A later connectSensor therefore
            // reuses the same device, whose listener is already attached.
            connectionState = ConnectionState.DISCONNECTED
        }

    }

    init {
        val sensorLibVersion = SensorDevice.version
        logD("sensorlib version = $sensorLibVersion")
    }

    private fun enableSensor(delayMs: Long) {
        logD("enableSensor")
        // Timer and call-ended triggers can arrive after success, and this guard stops them from
        // reconfiguring.
        if (isConnected) {
            logD("sensor already connected and enabled")
            return
        }

        // After disconnectSensor, sensorDevice is null, so no configure is sent and no further
        // retry is scheduled.
        sensorDevice?.configure(sensorConfig, object : ResponseCallback {
            override fun onFlag(success: Boolean) {
                logD("onResponse success=$success")
                if (success) {
                    logD("sensor enabled")
                    connectionState = ConnectionState.CONNECTED
                } else {
                    // The delay passed in for this attempt becomes the wait before the next one.
                    retryEnableSensor(delayMs)
                }
            }
        })
    }

    private val isConnected: Boolean
        get() {
            return connectionState == ConnectionState.CONNECTED
        }

    /**
     * Stopping the timer before dropping the reference keeps an old timer from firing after a new
     * one replaces it.
     */
    private fun cancelRetry(){
        retryHandle?.stop()
        retryHandle = null
    }

    private fun retryEnableSensor(delayMs: Long) {
        logD("retryEnableSensor, retry in ${delayMs}ms")
        val status = statusRepo.getStatus()
        // The occupied check comes first. If the sensor is both occupied and in a call, no
        // observer is registered and nothing here retries again.
        when {
            status?.isSensorOccupiedByOtherDevice == ActiveState.ACTIVE -> {
                logD("Skip retry because isSensorOccupiedByOtherDevice = ${status.isSensorOccupiedByOtherDevice}")
            }
            status?.isCalling == ActiveState.ACTIVE -> {
                logD("Skip retry because isCalling = ${status.isCalling}")
                statusRepo.addObserver(statusListener)
            }
            else -> {
                cancelRetry()
                // The callback cancels its own timer first, so this periodic timer fires once. The
                // attempt it starts then uses the regular delay for any later retry.
                retryHandle = PeriodicTimerFactory.createTimer(delayMs) {
                    cancelRetry()
                    enableSensor(SensorInterval.REGULAR_MS.delayMs)
                }
            }
        }
    }

    fun connectSensor() {
        logD("connectSensor")
        // Both CONNECTING and CONNECTED reject a new connect, so only a disconnect or link failure
        // allows another attempt.
        if (connectionState != ConnectionState.DISCONNECTED) {
            logD("SensorConnectionManager has already connected.")
            return
        }

        val headphoneBluetoothAddress = connectionInfoRepo.connectionInfo.address
        // checkBluetoothAddress accepts only uppercase, colon-separated addresses such as
        // 00:11:22:AA:BB:CC, so a lowercase address is rejected. In either failure case the state
        // stays DISCONNECTED.
        if (headphoneBluetoothAddress == null || !BluetoothAdapter.checkBluetoothAddress(headphoneBluetoothAddress)) {
            LogDestinationRegistry.destinations.get()
                ?.writeMessage("handleHeadphoneSensorSource: Bluetooth address invalid: $headphoneBluetoothAddress. Abort processing")
            return
        }

        logD("handleHeadphoneSensorSource address: ${headphoneBluetoothAddress}, clientId = ${ByteConstants.KEY_BYTES}")

        // The listener and library logging are set up only when a device is first obtained. This
        // avoids a second listener registration when a kept device is reused after link failure.
        if (sensorDevice == null) {
            sensorDevice = SensorCache.getSensor(
                context,
                headphoneBluetoothAddress,
                ByteConstants.KEY_BYTES
            )

            sensorDevice?.let { Logger.enableSensorLibLog(it) }

            sensorDevice?.addListener(sensorEventListener)
            logD("sensorDevice is null, creating a new instance : $sensorDevice")
        }else{
            logD("sensorDevice exists, using it: $sensorDevice")
        }
        // The state is set before connect() so that a re-entrant connectSensor call returns early.
        connectionState = ConnectionState.CONNECTING
        sensorDevice?.connect()
    }

    fun disconnectSensor() {
        logD("disconnectSensor")
        cancelRetry()
        // Once the listener is removed, late callbacks from the cached device no longer update
        // this manager's state.
        sensorDevice?.removeListener(sensorEventListener)
        sensorDevice = null
        connectionState = ConnectionState.DISCONNECTED
    }

    fun isCalibrating(): Boolean{
        return isCalibrating
    }

    fun isCallingOngoing(): Boolean{
        return isCallingOngoing
    }

    /**
     * Because this is a set, a listener added twice is notified once per sample.
     */
    private val observers = mutableSetOf<AccelDataListener>()

    fun addObserver(observer: AccelDataListener) {
        observers.add(observer)
    }

    fun removeObserver(observer: AccelDataListener) {
        observers.remove(observer)
    }

    /**
     * Debug messages are dropped silently when no log destination is registered.
     */
    private fun logD(message: String) {
        val record = LogRecord()
        record.level = LogLevel.Debug
        record.message = message
        LogDestinationRegistry.destinations.get()?.log(record)
    }

    /**
     * As a fun interface, this listener can be supplied as a lambda to addObserver.
     */
    fun interface AccelDataListener {
        fun onAccelData(timestamp: Long, x: Float, y: Float, z: Float)
    }
}
