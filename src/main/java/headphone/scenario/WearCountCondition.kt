/*
 * Maps the buckets zero, first time and second time or more to a CONDITION entry under the
 * WEAR_COUNT_PER_DAY event.
 */
package headphone.scenario

import app.scenario4.EventConstants
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType

enum class WearCountCondition(private val value: String) {
    ZERO("zero"),
    FIRST_TIME("first_time"),
    SECOND_TIME_OR_MORE("second_time_or_more");

    fun toCondition() = ScenarioData(
        ScenarioDataType.CONDITION,
        EventConstants.WEAR_COUNT_PER_DAY.value,
        value
    )
}
