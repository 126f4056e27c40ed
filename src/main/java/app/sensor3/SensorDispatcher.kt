/*
 * Turns parsed sensor and control messages into calls on listeners or nullable callbacks, and
 * turns link status codes into listener events. Packet types are validated with parse(), and
 * message types with isSuccessful, each combined with null checks on the fields that are read. On
 * success the matching value callback fires. Otherwise callbacks get onStart(RESPONSE_ERROR) and
 * listeners get NOTIFY_DATA_INVALID. Some helpers also start or stop a FailSafeTimer, depending on
 * the outcome. A null callback makes the call a no-op through the safe calls.
 */
package app.sensor3

import android.os.Message
import app.callback.BoolCallback
import app.callback.SensorCallback
import app.callback.ProgressCallback
import app.callback.ResponseCallback
import app.callback.MapResultCallback as ResultCallback
import app.callback.StringCallback
import app.callback.ValueCallback
import app.sensor2.MeldaZo
import failsafe.FailSafeTimer
import headset.sensor.CapabilitiesMessage
import headset.sensor.DebugLogMessage
import headset.sensor.SensorDataMessage
import headset.sensor.SensorDataMapMessage
import headset.sensor.AxisConfigMessage
import headset.sensor.ConfigStateMessage
import java.util.HashMap
import types.CommunicationError
import types.ConfigState
import types.ConnectionError
import types.DisconnectReason
import app.connectivity.SensorType
import packet.ActivityDataPacket
import packet.ClientIdPacket
import packet.DevicePacket
import packet.DictionaryPacket
import packet.ResultPacket
import packet.SettingsPacket
import telemetry.AxisConfig
import telemetry.CompassData

object SensorDispatcher {
    /**
     * A successful parse keeps the fail-safe running, and a failed parse cancels it.
     */
    fun updateFailSafe(dataModel: ClientIdPacket, failSafe: FailSafeTimer) {
        if (dataModel.parse()) failSafe.startTimeout() else failSafe.stopTimeout()
    }

    fun notifyResponse(callback: ValueCallback?, dataModel: ActivityDataPacket) {
        // The && short-circuits, so data is read only after parse() returns true.
        if (dataModel.parse() && dataModel.data != null) {
            callback?.onValue(dataModel.data)
        } else callback?.onStart(CommunicationError.RESPONSE_ERROR)
    }

    fun notifySensorResponse(callback: ValueCallback?, dataModel: CapabilitiesMessage) {
        if (dataModel.isSuccessful && dataModel.capabilities != null) {
            callback?.onValue(dataModel.capabilities)
        } else callback?.onStart(CommunicationError.RESPONSE_ERROR)
    }

    fun notifyListenerData(listener: SensorDevice.SensorListener, dataModel: DebugLogMessage) {
        if (dataModel.isSuccessful && dataModel.debugLogData != null) {
            listener.onResultReceived(dataModel.debugLogData!!)
        } else listener.onFailure(CommunicationError.NOTIFY_DATA_INVALID)
    }

    fun notifyMapResult(callback: ResultCallback?, dataModel: DictionaryPacket) {
        if (dataModel.parse() && dataModel.map != null) {
            callback?.onResult(dataModel.map)
        } else callback?.onStart(CommunicationError.RESPONSE_ERROR)
    }

    fun notifyConfigResult(callback: ProgressCallback?, dataModel: DevicePacket) {
        if (dataModel.parse() && dataModel.sensorData != null && dataModel.sensorType != null) {
            callback?.onProgress(dataModel.sensorType, dataModel.sensorData)
        } else callback?.onStart(CommunicationError.RESPONSE_ERROR)
    }

    fun notifySensorConfigResult(callback: ProgressCallback?, dataModel: SensorDataMessage) {
        if (dataModel.isSuccessful && dataModel.sensorData != null && dataModel.sensorType != null) {
            callback?.onProgress(dataModel.sensorType, dataModel.sensorData)
        } else callback?.onStart(CommunicationError.RESPONSE_ERROR)
    }

    fun notifyBooleanResult(callback: BoolCallback?, compassData: CompassData?) {
        // Reports true for any nonzero yaw: yaw 15 gives onBool(true) and yaw 0 gives
        // onBool(false). A missing CompassData becomes RESPONSE_ERROR.
        if (compassData != null) callback?.onBool(compassData.yaw != 0) else callback?.onStart(CommunicationError.RESPONSE_ERROR)
    }

    fun dispatchMessage(listener: SensorDevice.SensorListener, message: Message) {
        // 1 means the client disconnected and 2 or 3 a GATT disconnect. Several raw codes share
        // CONNECT_FAIL but keep their number in the error call. Codes not listed produce no call.
        when (message.arg1) {
            0 -> listener.onConnected()
            1 -> listener.onLinkFailure(DisconnectReason.CLIENT)
            2, 3 -> listener.onLinkFailure(DisconnectReason.GATT)
            -4 -> listener.onErrorCode(ConnectionError.MTU_REQUEST_ERROR, -4)
            -5 -> listener.onErrorCode(ConnectionError.DISCOVER_SERVICE_ERROR, -5)
            257, 133, 102, -6, -7, -8, -9 -> listener.onErrorCode(ConnectionError.CONNECT_FAIL, message.arg1)
            -10 -> listener.onCommandFailed(CommunicationError.COMMAND_SEND_FAILED)
            -12 -> listener.onCommandFailed(CommunicationError.NOTIFY_DATA_INVALID)
            101 -> listener.onErrorCode(ConnectionError.CONNECT_TIMEOUT, 101)
        }
    }

    fun notifyMapWithFailSafe(listener: SensorDevice.SensorListener, dataModel: AxisConfigMessage, failSafe: FailSafeTimer) {
        // A map with more than one entry starts the timer, and one with a single entry or none
        // stops it; for example, two axes start it. The listener is then given the reason and the
        // map.
        if (dataModel.isSuccessful && dataModel.map != null && dataModel.configChangeReason != null) {
            if (hasMultipleAxes(dataModel.map!!)) failSafe.startTimeout() else failSafe.stopTimeout()
            listener.onDataAvailable(dataModel.configChangeReason!!, dataModel.map!!)
        } else listener.onNotifyInvalid(CommunicationError.NOTIFY_DATA_INVALID)
    }

    fun notifyMapAvailable(listener: SensorDevice.SensorListener, dataModel: SensorDataMapMessage) {
        // Only isSuccessful is checked; the map is passed through as is.
        if (dataModel.isSuccessful) listener.onMapReceived(dataModel.map) else listener.onNotifyInvalid(CommunicationError.NOTIFY_DATA_INVALID)
    }

    /**
     * The parse result drives the timer and is also the reported flag, so a failed parse arrives
     * as onFlag(false) and not as onStart.
     */
    fun notifyBoolWithFailSafe(callback: ResponseCallback?, dataModel: ClientIdPacket, failSafe: FailSafeTimer) {
        val ok = dataModel.parse()
        if (ok) failSafe.startTimeout() else failSafe.stopTimeout()
        callback?.onFlag(ok)
    }

    fun notifyStatus(callback: StringCallback?, dataModel: ResultPacket) {
        // onString may receive null when readVersion or its softwareVersion is null.
        if (dataModel.parse()) callback?.onString(dataModel.readVersion()?.softwareVersion) else callback?.onStart(CommunicationError.RESPONSE_ERROR)
    }

    fun notifyAxis(aggregator: SensorCallback?, dataModel: SettingsPacket) {
        if (dataModel.parse() && dataModel.sensorType != null) {
            // A state other than NONE is reported through onExtra; otherwise the sensor type goes
            // to onItem.
            if (dataModel.state != ConfigState.NONE) aggregator?.onExtra(dataModel.state) else aggregator?.onItem(dataModel.sensorType!!)
        } else aggregator?.onStart(CommunicationError.RESPONSE_ERROR)
    }

    fun notifySensorAxis(aggregator: SensorCallback?, dataModel: ConfigStateMessage) {
        if (dataModel.isSuccessful && dataModel.sensorType != null) {
            if (dataModel.state != ConfigState.NONE) aggregator?.onExtra(dataModel.state) else aggregator?.onItem(dataModel.sensorType!!)
        } else aggregator?.onStart(CommunicationError.RESPONSE_ERROR)
    }

    /**
     * Yields null when the success check fails or when sensorData or sensorType is missing.
     * Otherwise sensorData is cast to CompassData.
     */
    fun toSensorData(dataModel: SensorDataMessage): CompassData? = if (!dataModel.isSuccessful) null else extractResult(dataModel)
    fun toControlSensorData(dataModel: DevicePacket): CompassData? = if (!dataModel.parse()) null else extractResult(dataModel)
    private fun extractResult(dataModel: MeldaZo): CompassData? = if (dataModel.sensorData != null && dataModel.sensorType != null) dataModel.sensorData as CompassData else null
    /**
     * True only for two or more axes.
     */
    private fun hasMultipleAxes(axisSensorsConfig: HashMap<SensorType, AxisConfig>): Boolean = axisSensorsConfig.size > 1
}
