/*
 * Holds a result code, an alarm tag count and a nullable list of alarm record entries.
 */
package app.headset.protocol

data class SetAlarmSettingResponseData(
    var result: Int,
    var numberOfAlarmTags: Int,
    var alarmSettings: ArrayList<RecordEntry>?
)
