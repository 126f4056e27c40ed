/*
 * Declares one callback per kind of reply or event, and each takes the protocol or state type that
 * carries its data. Several callbacks share a parameter type, so an implementation learns which
 * message arrived from the method that is called, not from its argument.
 */
package callback

import app.headset.protocol.BatteryStatusData
import app.headset.protocol.CapabilitiesData
import app.headset.protocol.ClearRingingAlarmData
import app.headset.protocol.CurrentTimeData
import app.headset.protocol.GetAlarmSettingResponseData
import app.headset.protocol.HeadphoneStatusData
import app.headset.protocol.PowerOffData
import app.headset.protocol.RingingAlarmData
import app.headset.protocol.SetAlarmSettingResponseData
import app.headset.protocol.SpeakerStatusData
import headset.state.ErrorType
import headset.state.Footer
import headset.state.InteractionMode
import headset.state.InteractionType
import headset.state.OnOffState

/**
 * Hears the replies and events of an AutoPlayService that are meant for its client id.
 */
interface ResponseCallback {
    /**
     * Both overloads report an ErrorType, and the second adds a text detail, so an implementation
     * has to handle each.
     */
    fun onError(error: ErrorType)
    fun onError(error: ErrorType, detail: String)
    fun onConnectionAck()
    /**
     * onAck comes in two forms, one without data and one with an acknowledged flag, so both forms
     * need handling.
     */
    fun onAck()
    fun onAck(acknowledged: Boolean)
    fun onTimeAck()
    fun onVoid()
    fun onFlag(flag: Boolean)
    fun onVolume(volume: Boolean)
    fun onMode(mode: InteractionMode)
    fun onStateChange(flagged: Boolean, mode: InteractionMode)
    fun onInteraction(footer: Footer, mode: InteractionMode)
    fun onAlarmUpdate(type: InteractionType)
    fun onStatus(status: HeadphoneStatusData)
    fun onParams(params: CapabilitiesData)
    /**
     * These three each receive a raw ByteArray named clientId, and only the method called tells
     * them apart.
     */
    fun onClientId(clientId: ByteArray)
    fun onStateNotify(clientId: ByteArray)
    fun onNotifyData(clientId: ByteArray)
    fun onDataNotify(data: ByteArray)
    fun onOta(data: ByteArray)
    fun onNameResponse(name: String)
    fun onName(code: Int, name: String)
    /**
     * onDeviceMode and onAlarmInfo both take BatteryStatusData, so the method, not the type, tells
     * them apart.
     */
    fun onDeviceMode(status: BatteryStatusData)
    fun onAlarmInfo(status: BatteryStatusData)
    fun onSpeakerSet(state: OnOffState)
    fun onSpeakerStatus(status: SpeakerStatusData)
    /**
     * Each Changed callback takes the same data type as the callback just above it.
     */
    fun onSpeakerStatusChanged(status: SpeakerStatusData)
    fun onRingingAlarm(data: RingingAlarmData)
    fun onRingingAlarmChanged(data: RingingAlarmData)
    fun onClearRingingAlarm(data: ClearRingingAlarmData)
    fun onCurrentTime(time: CurrentTimeData)
    fun onAlarmSetting(data: SetAlarmSettingResponseData)
    fun onAlarmSettingChanged(data: SetAlarmSettingResponseData)
    fun onAlarmSettingData(data: GetAlarmSettingResponseData)
    fun onPowerControl(data: PowerOffData)
}
