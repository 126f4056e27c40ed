/*
 * Stores today's formatted date under a single key and reports whether the stored value equals
 * today's formatted date.
 */
package recommendation

import app.storage.StorageAccess
import datetime2.DateTimeUtils

@Suppress("ClassNaming")
internal class RecommendedDateStoreImpl : RecommendedDateStore {
    companion object {
        private const val LAST_RECOMMENDED_DATE = "recommendation.last.recommended.date"
    }

    override fun saveRecommendedDate() {
        val strDate = DateTimeUtils.formatToday()
        StorageAccess.putString(LAST_RECOMMENDED_DATE, strDate)
    }

    override fun isRecommendedToday(): Boolean {
        val todayDate = DateTimeUtils.formatToday()
        val lastRecommendedDate = StorageAccess.getString(LAST_RECOMMENDED_DATE, null)
        // The dates are compared as formatted strings. When nothing is stored, the null never
        // equals today's date, so the result is false.
        return todayDate == lastRecommendedDate
    }
}
