/*
 * Smooths per-second activity predictions: each call scoring at least PRED_SCORE_THRESHOLD pushes
 * its mapped activity into a three-entry history, and that activity is returned only when all
 * three entries agree and span under 4000 ms. Low-score calls return null without touching the
 * history.
 */
package jp.co.draratro.hes.tram1sec.algorithm

import jp.co.draratro.hes.tram1sec.QuickActivity
import jp.co.draratro.hes.tram1sec.RawQuickActivity

class PostProcessor {
    /**
     * Index 0 holds the newest entry; slots start as NONE at time 0 and are later only updated
     * field by field.
     */
    private val tramQueue = Array(DECISION_DEPTH) { Tram1secResult(0L, QuickActivity.NONE) }

    fun postProcess(timestampMs: Long, activity: RawQuickActivity, score: Float): QuickActivity? {
        return postProcess(timestampMs, activity.value, score)
    }

    fun postProcess(timestampMs: Long, predclass: Int, predscore: Float): QuickActivity? {
        if (predscore < PRED_SCORE_THRESHOLD) {
            return null
        }

        // Shifts each entry one slot older and drops the oldest; fields are copied so every slot
        // stays a distinct object.
        for (i in DECISION_DEPTH - 1 downTo 1) {
            tramQueue[i].timestampMs = tramQueue[i - 1].timestampMs
            tramQueue[i].activity = tramQueue[i - 1].activity
        }

        tramQueue[0].timestampMs = timestampMs
        // Class indices missing from the map, including INVALID_INDEX 6, become INVALID.
        tramQueue[0].activity = ACTIVITIES.getOrDefault(predclass, QuickActivity.INVALID)

        // check the time difference of the most recent transition and the oldest transition.
        if (tramQueue[0].timestampMs - tramQueue[DECISION_DEPTH - 1].timestampMs >= 4000) {
            return null
        }

        val interim = tramQueue[0].activity
        var c = 0
        for (i in 1 until DECISION_DEPTH) {
            if (interim == tramQueue[i].activity) {
                ++c
            }
        }

        // c counts the older entries equal to the newest, so with depth 3 it reaches 2 only when
        // all three match; WALK at 1000, 2000 and 3000 ms returns WALK on the third call, while
        // 1000, 3000 and 5000 ms gives null from the time check.
        return interim.takeIf { c == 2 }
    }

    companion object {
        const val PRED_SCORE_THRESHOLD = 0.5f

        private const val DECISION_DEPTH = 3

        private const val NONE_INDEX = 0
        private const val STAY_INDEX = 1
        private const val WALK_INDEX = 2
        private const val RUN_INDEX = 3
        private const val VEHICLE_INDEX = 4
        private const val BICYCLE_INDEX = 5
        private const val INVALID_INDEX = 6

        private val ACTIVITIES: Map<Int, QuickActivity> = mapOf(
            NONE_INDEX to QuickActivity.NONE,
            STAY_INDEX to QuickActivity.STAY,
            WALK_INDEX to QuickActivity.WALK,
            RUN_INDEX to QuickActivity.RUN,
            VEHICLE_INDEX to QuickActivity.VEHICLE,
            BICYCLE_INDEX to QuickActivity.BICYCLE,
            // NOTE: INVALID is not listed here; unknown classes fall back to it via getOrDefault.
        )
    }

    private class Tram1secResult(
        var timestampMs: Long,
        var activity: QuickActivity
    )
}
