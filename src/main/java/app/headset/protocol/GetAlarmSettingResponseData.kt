/*
 * Mutable alarm-setting reply holding a tag count and a nullable RecordEntry list.
 */
package app.headset.protocol

data class GetAlarmSettingResponseData(
    var numberOfAlarmTags: Int,
    var alarmSettings: ArrayList<RecordEntry>?
)
