/*
 * Lists one trigger per hour of the day, declared in hour order so that each entry's ordinal
 * equals its hour, 0 to 23. getTimeTrigger picks an entry by indexing values() with the hour, so
 * reordering or removing entries would break the mapping. toTrigger wraps the value string as a
 * TRIGGER ScenarioData under the TIME_OF_DAY event key.
 */
package datetime

import app.scenario4.EventConstants
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

enum class TimeOfDay(val value: String) {
    Time0000("time_0000"),
    Time0100("time_0100"),
    Time0200("time_0200"),
    Time0300("time_0300"),
    Time0400("time_0400"),
    Time0500("time_0500"),
    Time0600("time_0600"),
    Time0700("time_0700"),
    Time0800("time_0800"),
    Time0900("time_0900"),
    Time1000("time_1000"),
    Time1100("time_1100"),
    Time1200("time_1200"),
    Time1300("time_1300"),
    Time1400("time_1400"),
    Time1500("time_1500"),
    Time1600("time_1600"),
    Time1700("time_1700"),
    Time1800("time_1800"),
    Time1900("time_1900"),
    Time2000("time_2000"),
    Time2100("time_2100"),
    Time2200("time_2200"),
    Time2300("time_2300");

    fun toTrigger(): ScenarioData {
        return ScenarioData(ScenarioDataType.TRIGGER, EventConstants.TIME_OF_DAY.value, value)
    }
}
