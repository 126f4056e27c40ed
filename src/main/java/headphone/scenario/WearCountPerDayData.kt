/*
 * Pairs a wear count with its update time; WearCountStore.countOn treats a null time as 0.
 */
package headphone.scenario

import kotlinx.datetime.LocalDateTime

data class WearCountPerDayData(
    val wearCount: Int,
    val updatedTime: LocalDateTime?
)
