/*
 * Keeps a wear count that restarts each calendar day, built on subclass-provided loading and
 * saving.
 */
package headphone.scenario

import kotlinx.datetime.LocalDateTime

abstract class WearCountStore{
    // stored count when it was updated on the same day as currentTime, otherwise 0
    fun countOn(currentTime: LocalDateTime): Int {
        val wearCountPerDayData = loadData()

        return if (wearCountPerDayData.updatedTime == null) {
            0
        } else if (wearCountPerDayData.updatedTime.date == currentTime.date){
            wearCountPerDayData.wearCount
        } else {
            0
        }
    }

    fun recordWear(currentTime: LocalDateTime){
        // The increment starts from today's count, so the first wear on a new day saves 1 even if
        // yesterday's stored count was 5.
        this.saveData(WearCountPerDayData(countOn(currentTime) + 1, currentTime))
    }

    protected abstract fun loadData(): WearCountPerDayData

    protected abstract fun saveData(wearCountPerDayData: WearCountPerDayData)
}
