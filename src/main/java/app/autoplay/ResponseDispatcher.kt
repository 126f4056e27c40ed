/*
 * Turns parsed device responses and connection-status messages into calls on a ResponseCallback or
 * ConnectionCallback. Nearly every handler follows the same sequence. A failed isSuccess() or a
 * missing id field reports ErrorType.RESPONSE_ERROR. An id that ClientIdStore.matches rejects ends
 * the call with no callback at all. A payload found missing after that reports
 * ErrorType.NOTIFY_DATA_INVALID, and only then is the payload delivered. The object holds no state
 * of its own beyond what ClientIdStore keeps, and each callback parameter is nullable, so a null
 * callback makes the handler report nothing.
 */
package app.autoplay

import android.os.Message
import app.packet2.AckResponse
import app.packet2.ByteListResponse
import app.packet2.CurrentTimeResponse
import app.packet2.DataPairResponse
import app.packet2.DetailResponse
import app.packet2.DeviceModeResponse
import app.packet2.FlagResponse
import app.packet2.LongPayloadResponse
import app.packet2.ListResponse
import app.packet2.ModeResponse
import app.packet2.NameResponse
import app.packet2.NamedResponse
import app.packet2.ParamsResponse
import app.packet2.ConnectResponse
import app.packet2.NotifyAlarmData
import app.packet2.VolumeResponse
import app.packet2.SpeakerStatusResponse
import app.packet2.PayloadResponse
import app.packet2.RawResponse
import app.packet2.RecordListResponse
import app.packet2.RecordsFlagResponse
import app.packet2.SegmentResponse
import app.packet2.StatusResponse
import app.events.AlarmEventData
import app.events.AlarmInfoData
import app.events.AlarmNotifyData
import app.events.AlarmSettingChangedEvent
import app.events.AlarmUpdateData
import app.events.ClientIdEvent
import app.events.RingingAlarmChangedEvent
import app.events.SpeakerSetData
import app.events.SpeakerStatusChangedEvent
import app.events.StateData
import app.events.StateNotifyData
import app.events.StatusEventData
import headset.state.ConnectError
import headset.state.ConnectStage
import headset.state.ErrorType
import callback.ConnectionCallback
import callback.ResponseCallback

/**
 * Holds no fields, so each handler depends only on its arguments and ClientIdStore. Every handler
 * makes at most one callback call per invocation.
 */
object ResponseDispatcher {
    /**
     * Formats each byte as 0x plus two uppercase hex digits and joins them with commas. toUByte
     * maps negative bytes into 0..255, so byteArrayOf(10, -1) gives "0x0A,0xFF" rather than a
     * signed value.
     */
    private fun ByteArray.toHexList(): String {
        return this.map { byte ->
            "0x" + byte.toUByte().toString(16).uppercase().padStart(2, '0')
        }.joinToString(",")
    }

    /**
     * Used only inside error texts, where the id being printed may be the very field that failed
     * the null check. A null array prints as the word null instead of throwing.
     */
    private fun ByteArray?.toHexStringOrNull(): String {
        return this?.toHexList() ?: "null"
    }

    // =======================
    // 具体响应处理
    // =======================
    fun handleAlarmEventInfo(callback: ResponseCallback?, dataModel: AlarmEventData) {
        // success and clientId are both required before any id comparison. A failure here reports
        // RESPONSE_ERROR whether or not the response's id would have matched.
        if (!dataModel.isSuccess() || dataModel.clientId == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        // A non-matching id ends the call with neither a success nor an error callback. The caller
        // therefore sees nothing for responses carrying another id.
        if (!ClientIdStore.matches(dataModel.clientId)) {
            return
        }
        val mode = dataModel.mode
        val footer = dataModel.footer
        // mode and footer are checked only after the id matches, so NOTIFY_DATA_INVALID is raised
        // only for responses that passed the match.
        if (mode == null || footer == null) {
            callback?.onError(ErrorType.NOTIFY_DATA_INVALID)
            return
        }
        // footer is passed first and mode second, the reverse of the order in which they are read
        // above.
        callback?.onInteraction(footer, mode)
    }

    fun handleVolumeResponse(callback: ResponseCallback?, dataSettingModel: VolumeResponse) {
        // payload plays the role of the id here. The delivered value is flag, which is not part of
        // any null check.
        if (!dataSettingModel.isSuccess() || dataSettingModel.payload == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataSettingModel.payload)) {
            return
        }
        val volume = dataSettingModel.flag
        callback?.onVolume(volume)
    }

    fun handleAlarmResponse(callback: ResponseCallback?, dataModel: DataPairResponse) {
        // firstData serves only as the id to match. Nothing else from the response reaches onAck.
        if (!dataModel.isSuccess() || dataModel.firstData == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.firstData)) {
            return
        }
        callback?.onAck()
    }

    fun handleStateResponse(callback: ResponseCallback?, dataModel: StateData) {
        val success = dataModel.isSuccess()
        val uuid = dataModel.clientId
        val id = dataModel.data
        // data is what gets matched against ClientIdStore, while clientId is the value handed to
        // onStateNotify. All three conditions must hold before the match is attempted.
        if (!success || uuid == null || id == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onStateNotify(uuid)
    }

    fun handleRingingDataResponse(callback: ResponseCallback?, dataModel: DeviceModeResponse) {
        val success = dataModel.isSuccess()
        val uuid = dataModel.payload
        val batteryStatusData = dataModel.getStatus()
        // payload is the matched id and getStatus() is the delivered value. Both are read before
        // the check and must be non-null together with success.
        if (!success || uuid == null || batteryStatusData == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(uuid)) {
            return
        }
        callback?.onDeviceMode(batteryStatusData)
    }

    fun handleRingingAlarmChangedEvent(callback: ResponseCallback?, dataModel: RingingAlarmChangedEvent) {
        val success = dataModel.isSuccess()
        val id = dataModel.clientId
        val ringingAlarmData = dataModel.ringingAlarmData
        // On failure the error text records success, the id in hex (or the word null) and the
        // payload's string form. A log line therefore shows which of the three failed.
        if (!success || id == null || ringingAlarmData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " RingingAlarmChangedEvent success:$success clientId:${id.toHexStringOrNull()} ringingAlarmData:$ringingAlarmData"
            )
            return
        }
        // The id match comes after the detailed error, so a malformed response is reported even if
        // it would not have matched.
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onRingingAlarmChanged(ringingAlarmData)
    }

    fun handleSpeakerStatusChangedEvent(callback: ResponseCallback?, dataModel: SpeakerStatusChangedEvent) {
        val success = dataModel.isSuccess()
        val id = dataModel.clientId
        val speakerStatusData = dataModel.speakerStatusData
        if (!success || id == null || speakerStatusData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " SpeakerStatusChangedEvent success:$success clientId:${id.toHexStringOrNull()} speakerStatusData:$speakerStatusData"
            )
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onSpeakerStatusChanged(speakerStatusData)
    }

    fun handleAlarmUpdate(callback: ResponseCallback?, dataModel: AlarmUpdateData) {
        val success = dataModel.isSuccess()
        val interactionType = dataModel.type
        val id = dataModel.clientId
        if (!success || id == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        // Unlike most handlers, the type check runs before the id match. A missing type is
        // reported as NOTIFY_DATA_INVALID even when the response's id would be rejected.
        if (interactionType == null) {
            callback?.onError(ErrorType.NOTIFY_DATA_INVALID)
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onAlarmUpdate(interactionType)
    }

    fun handleNotifyAlarmData(callback: ResponseCallback?, dataModel: NotifyAlarmData) {
        if (!dataModel.isSuccess() || dataModel.payload == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        // payload is the id. mode is validated only after the match succeeds.
        if (!ClientIdStore.matches(dataModel.payload)) {
            return
        }
        val type = dataModel.mode
        if (type == null) {
            callback?.onError(ErrorType.NOTIFY_DATA_INVALID)
            return
        }
        // flagged is passed without any null check; only mode is validated.
        callback?.onStateChange(dataModel.flagged , type)
    }

    fun handleDataNotify(callback: ResponseCallback?, dataModel: PayloadResponse) {
        // secondData is the id and firstData is the payload, and both are null-checked up front. A
        // missing payload is therefore a RESPONSE_ERROR here rather than NOTIFY_DATA_INVALID.
        if (!dataModel.isSuccess() || dataModel.firstData == null || dataModel.secondData == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.secondData)) {
            return
        }
        // The assertion relies on firstData still holding the non-null value checked at the top.
        callback?.onDataNotify(dataModel.firstData!!)
    }

    fun handleDataResponse(callback: ResponseCallback?, dataModel: ClientIdEvent) {
        if (!dataModel.isSuccess() || dataModel.payload == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        // payload is the matched id, while clientIdBytes is a separate field of the same response
        // and is the value delivered.
        if (!ClientIdStore.matches(dataModel.payload)) {
            return
        }
        val clientId = dataModel.clientIdBytes
        if (clientId == null) {
            callback?.onError(ErrorType.NOTIFY_DATA_INVALID)
            return
        }
        callback?.onClientId(clientId)
    }

    fun handleNotifyAlarm(callback: ResponseCallback?, dataModel: ParamsResponse) {
        if (!dataModel.isSuccess() || dataModel.idBytes == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        // idBytes is the matched id. paramsData goes to onParams, the same callback
        // handleAlarmNotify uses for capabilities.
        if (!ClientIdStore.matches(dataModel.idBytes)) {
            return
        }
        val parameters = dataModel.paramsData
        if (parameters == null) {
            callback?.onError(ErrorType.NOTIFY_DATA_INVALID)
            return
        }
        callback?.onParams(parameters)
    }

    fun handleSpeakerSet(callback: ResponseCallback?, dataModel: SpeakerSetData) {
        val success = dataModel.isSuccess()
        val id = dataModel.clientId
        val onOff = dataModel.data
        // onOff comes from data and clientId is the matched id. All three conditions share one
        // RESPONSE_ERROR branch.
        if (!success || id == null || onOff == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onSpeakerSet(onOff)
    }

    fun handleTimeAck(callback: ResponseCallback?, dataModel: SegmentResponse) {
        // secondaryBytes is the id. The response delivers no data, only the onTimeAck signal.
        if (!dataModel.isSuccess() || dataModel.secondaryBytes == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.secondaryBytes)) {
            return
        }
        callback?.onTimeAck()
    }

    fun handleClearRingingAlarmResponse(callback: ResponseCallback?, dataModel: ListResponse) {
        val success = dataModel.isSuccess()
        val uuid = dataModel.getId()
        val list = dataModel.getValues()
        val clearRingingAlarmData = dataModel.getResult()
        // getValues() must be non-null for the response to pass, yet only getResult() reaches the
        // callback. The error text also leaves the list out.
        if (!success || uuid == null || list == null || clearRingingAlarmData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " ClearRingingAlarmResponse success:$success clientId:${uuid.toHexStringOrNull()} clearRingingAlarmData:$clearRingingAlarmData"
            )
            return
        }
        if (!ClientIdStore.matches(uuid)) {
            return
        }
        callback?.onClearRingingAlarm(clearRingingAlarmData)
    }

    fun handleGetRingingAlarmResponse(callback: ResponseCallback?, dataModel: ByteListResponse) {
        val success = dataModel.isSuccess()
        val uuid = dataModel.getId()
        val ringingAlarmData = dataModel.getResult()
        // getId() is the matched id and getResult() the delivered value. Both are part of the
        // detailed error text on failure.
        if (!success || uuid == null || ringingAlarmData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " GetRingingAlarmResponse success:$success clientId:${uuid.toHexStringOrNull()} ringingAlarmData:$ringingAlarmData"
            )
            return
        }
        if (!ClientIdStore.matches(uuid)) {
            return
        }
        callback?.onRingingAlarm(ringingAlarmData)
    }

    fun handleSetCurrentTimeResponse(callback: ResponseCallback?, dataModel: CurrentTimeResponse) {
        val success = dataModel.isSuccess()
        val uuid = dataModel.bytes
        val currentTimeData = dataModel.getTime()
        // bytes is the id and getTime() is the delivered value.
        if (!success || uuid == null || currentTimeData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " SetCurrentTimeResponse success:$success clientId:${uuid.toHexStringOrNull()} currentTimeData:$currentTimeData"
            )
            return
        }
        if (!ClientIdStore.matches(uuid)) {
            return
        }
        callback?.onCurrentTime(currentTimeData)
    }

    fun handleConnectionAck(callback: ResponseCallback?, dataModel: ConnectResponse) {
        // payload is used only for the id match; onConnectionAck receives no arguments.
        if (!dataModel.isSuccess() || dataModel.payload == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.payload)) {
            return
        }
        callback?.onConnectionAck()
    }

    fun handleGetSpeakerStatusResponse(callback: ResponseCallback?, dataModel: SpeakerStatusResponse) {
        val success = dataModel.isSuccess()
        val id = dataModel.payload
        val speakerStatusData = dataModel.trailer
        // payload is the id and trailer is the status value delivered to onSpeakerStatus.
        if (!success || id == null || speakerStatusData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " GetSpeakerStatusResponse success:$success clientId:${id.toHexStringOrNull()} speakerStatusData:$speakerStatusData"
            )
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onSpeakerStatus(speakerStatusData)
    }

    fun handleSetAlarmSettingChangedEvent(callback: ResponseCallback?, dataModel: AlarmSettingChangedEvent) {
        val success = dataModel.isSuccess()
        val id = dataModel.clientId
        val alarmSettingResponseData = dataModel.alarmSettingResponseData
        // clientId is matched and alarmSettingResponseData delivered. A null in either is a
        // RESPONSE_ERROR with the detailed text.
        if (!success || id == null || alarmSettingResponseData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " AlarmSettingChangedEvent success:$success clientId:${id.toHexStringOrNull()} alarmSettingResponseData:$alarmSettingResponseData"
            )
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onAlarmSettingChanged(alarmSettingResponseData)
    }

    fun handleSetAlarmSetting(callback: ResponseCallback?, dataModel: ModeResponse) {
        val success = dataModel.isSuccess()
        val mode = dataModel.mode
        val id = dataModel.data
        // mode is part of the first check, so a missing mode is a RESPONSE_ERROR, not
        // NOTIFY_DATA_INVALID. The id here comes from data.
        if (!success || mode == null || id == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onMode(mode)
    }

    fun handleSetStatusEvent(callback: ResponseCallback?, dataModel: StatusEventData) {
        val success = dataModel.isSuccess()
        val status = dataModel.status
        val id = dataModel.data
        if (!success || id == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        // status is validated after the id match, so a null status is reported only for matching
        // responses. handleSetStatus uses the same order.
        if (status == null) {
            callback?.onError(ErrorType.NOTIFY_DATA_INVALID)
            return
        }
        callback?.onStatus(status)
    }

    fun handleGetAlarmSettingData(callback: ResponseCallback?, dataSettingModel: RecordListResponse) {
        val success = dataSettingModel.isSuccess()
        val id = dataSettingModel.idBytes
        val getAlarmSettingResponseData = dataSettingModel.getSummary()
        // The error prefix names GetAlarmSettingResponse, as does the one in
        // handleGetAlarmSetting. Log lines from both handlers differ only in the payload label
        // that follows.
        if (!success || id == null || getAlarmSettingResponseData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " GetAlarmSettingResponse success:$success clientId:${id.toHexStringOrNull()} getAlarmSettingResponseData:$getAlarmSettingResponseData"
            )
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onAlarmSettingData(getAlarmSettingResponseData)
    }

    fun handleTimeResponse(callback: ResponseCallback?, dataModel: FlagResponse) {
        val success = dataModel.isSuccess()
        val id = dataModel.bytes
        // Only success and the bytes id are validated before isFlag() is read and delivered.
        if (!success || id == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onFlag(dataModel.isFlag())
    }

    fun handleAlarmInfoResponse(callback: ResponseCallback?, dataModel: AlarmInfoData) {
        // batteryStatus is required in the first check, so its absence is a RESPONSE_ERROR. It is
        // then passed to onAlarmInfo.
        if (!dataModel.isSuccess() || dataModel.clientId == null || dataModel.batteryStatus == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.clientId)) {
            return
        }
        callback?.onAlarmInfo(dataModel.batteryStatus)
    }

    fun handleConnectionMessage(callback: ConnectionCallback?, message: Message) {
        // Maps message.arg1 status codes to ConnectionCallback calls. Codes not listed match no
        // branch and produce no callback, since the when has no else.
        when (message.arg1) {
            -10 -> callback?.onError(ErrorType.COMMAND_SEND_FAILED)
            // 101 passes the literal 101 with CONNECT_TIMEOUT. The receiver gets the code as well
            // as the ConnectError category.
            101 -> {
                callback?.onConnectError(ConnectError.CONNECT_TIMEOUT, 101)
            }

            -12 -> callback?.onError(ErrorType.NOTIFY_DATA_INVALID)
            -9, -8, -7, -6,
            102,
            133,
            257 -> {
                // All seven codes in this branch share CONNECT_FAIL and are told apart only by the
                // arg1 value passed along.
                callback?.onConnectError(ConnectError.CONNECT_FAIL, message.arg1)
            }

            -5 -> {
                // -5 and -4 each get their own ConnectError and pass a literal equal to arg1.
                callback?.onConnectError(ConnectError.DISCOVER_SERVICE_ERROR, -5)
            }

            -4 -> {
                callback?.onConnectError(ConnectError.MTU_REQUEST_ERROR, -4)
            }

            // Non-negative codes report progress rather than failure: 1 maps to CLIENT, and 2 and
            // 3 both map to GATT.
            1 -> callback?.onConnectStage(ConnectStage.CLIENT)
            2,
            3 -> callback?.onConnectStage(ConnectStage.GATT)

            // 0 alone signals completion through onConnected.
            0 -> callback?.onConnected()
        }
    }

    fun handleGetAlarmSetting(callback: ResponseCallback?, dataSettingModel: RecordsFlagResponse) {
        val success = dataSettingModel.isSuccess()
        val id = dataSettingModel.idBytes
        val setAlarmSettingResponseData = dataSettingModel.getSummary()
        // idBytes is the id and getSummary() the delivered value, mirroring
        // handleGetAlarmSettingData but ending in onAlarmSetting.
        if (!success || id == null || setAlarmSettingResponseData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " GetAlarmSettingResponse success:$success clientId:${id.toHexStringOrNull()} setAlarmSettingResponseData:$setAlarmSettingResponseData"
            )
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onAlarmSetting(setAlarmSettingResponseData)
    }

    fun handleOtaResponse(callback: ResponseCallback?, dataModel:LongPayloadResponse) {
        // This has the same shape as handleDataNotify: secondData is the id and firstData the
        // delivered payload. The payload is asserted non-null after the check.
        if (!dataModel.isSuccess() || dataModel.firstData == null || dataModel.secondData == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.secondData)) {
            return
        }
        callback?.onOta(dataModel.firstData!!)
    }

    fun handleAlarmNotify(callback: ResponseCallback?, dataModel: AlarmNotifyData) {
        if (!dataModel.isSuccess() || dataModel.clientId == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        // clientId is matched before capabilities is examined, so a missing capabilities value is
        // NOTIFY_DATA_INVALID only for matching responses.
        if (!ClientIdStore.matches(dataModel.clientId)) {
            return
        }
        val capabilitiesData = dataModel.capabilities
        if (capabilitiesData == null) {
            callback?.onError(ErrorType.NOTIFY_DATA_INVALID)
            return
        }
        callback?.onParams(capabilitiesData)
    }

    fun handleSetStatus(callback: ResponseCallback?, dataModel: DetailResponse) {
        val success = dataModel.isSuccess()
        // getDetail() is read before the checks but validated only after the id match. A null
        // detail on a foreign response is therefore dropped silently.
        val status = dataModel.getDetail()
        val id = dataModel.getId()
        if (!success || id == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        if (status == null) {
            callback?.onError(ErrorType.NOTIFY_DATA_INVALID)
            return
        }
        callback?.onStatus(status)
    }

    fun handlePowerControlResponse(callback: ResponseCallback?, dataModel: StatusResponse) {
        val success = dataModel.isSuccess()
        val id = dataModel.getPayload()
        val responseData = dataModel.getSummary()
        // getPayload() is the id and getSummary() the delivered value. Both appear in the detailed
        // error text.
        if (!success || id == null || responseData == null) {
            callback?.onError(
                ErrorType.RESPONSE_ERROR,
                " PowerControlResponse success:$success clientId:${id.toHexStringOrNull()} responseData:$responseData"
            )
            return
        }
        if (!ClientIdStore.matches(id)) {
            return
        }
        callback?.onPowerControl(responseData)
    }

    fun handleSetOnOffResponse(callback: ResponseCallback?, dataModel: RawResponse) {
        // getData() is called twice, once for the null check and once for the match. The response
        // yields no payload, only onVoid.
        if (!dataModel.isSuccess() || dataModel.getData() == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.getData())) {
            return
        }
        callback?.onVoid()
    }

    fun handleNameResponse(callback: ResponseCallback?, dataModel: NameResponse) {
        // address is delivered and addressBytes is the matched id; both must be present for the
        // response to pass.
        if (!dataModel.isSuccess() || dataModel.address == null || dataModel.addressBytes == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.addressBytes)) {
            return
        }
        callback?.onNameResponse(dataModel.address!!)
    }

    fun handleTimeUpdate(callback: ResponseCallback?, dataModel: AckResponse) {
        // bytes is the id, and success must hold before the match.
        if (!dataModel.isSuccess() || dataModel.bytes == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.bytes)) {
            return
        }
        // isSuccess() is delivered once success and id pass, so the ack is always true.
        callback?.onAck(dataModel.isSuccess())
    }

    fun handleAlarmSettingWithText(callback: ResponseCallback?, dataSettingModel: NamedResponse) {
        // addressBytes is matched and address delivered. getCode() is passed along without any
        // validation.
        if (!dataSettingModel.isSuccess() || dataSettingModel.addressBytes == null || dataSettingModel.address == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataSettingModel.addressBytes)) {
            return
        }
        callback?.onName(dataSettingModel.getCode(), dataSettingModel.address!!)
    }

    fun handleStateNotify(callback: ResponseCallback?, dataModel: StateNotifyData) {
        // As in handleStateResponse, data is matched while clientId is what the callback receives.
        // Both are required in the first check.
        if (!dataModel.isSuccess() || dataModel.clientId == null || dataModel.data == null) {
            callback?.onError(ErrorType.RESPONSE_ERROR)
            return
        }
        if (!ClientIdStore.matches(dataModel.data)) {
            return
        }
        callback?.onNotifyData(dataModel.clientId)
    }
}
