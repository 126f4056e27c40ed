/*
 * Persists per-day wear data through StorageAccess under two fixed keys: the count as an integer
 * and the update time as text.
 */
package headphone.scenario

import kotlinx.datetime.toLocalDateTime
import app.storage.StorageAccess

class SharedPrefsWearCountStore: WearCountStore() {
    companion object {
        const val WEAR_COUNT_KEY = "headphone.wear.count"
        const val UPDATED_TIME_KEY = "headphone.wear.updated_time"
    }

    override fun loadData(): WearCountPerDayData {
        return WearCountPerDayData(
            StorageAccess.getInt(WEAR_COUNT_KEY, 0),
            StorageAccess.getString(UPDATED_TIME_KEY, null)?.let { it.toLocalDateTime() }
        )
    }

    override fun saveData(wearCountPerDayData: WearCountPerDayData) {
        StorageAccess.putInt(WEAR_COUNT_KEY, wearCountPerDayData.wearCount)

        StorageAccess.putString(UPDATED_TIME_KEY, wearCountPerDayData.updatedTime.toString())
    }
}
