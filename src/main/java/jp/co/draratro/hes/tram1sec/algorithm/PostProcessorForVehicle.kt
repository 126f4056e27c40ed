/*
 * Keeps a VEHICLE output through stops. Once at least MIN_CONSECUTIVE_VEHICLE_COUNT VEHICLE inputs
 * in a row have been output, the following STAY inputs are still reported as VEHICLE until the
 * MAX_CONSECUTIVE_STAY_COUNT-th consecutive STAY, which is passed through and ends the hold. Any
 * input other than STAY or VEHICLE ends the hold at once. computeState must be called once per
 * update and in order, because it counts consecutive inputs and remembers the last output.
 */
package jp.co.draratro.hes.tram1sec.algorithm

import jp.co.draratro.hes.tram1sec.QuickActivity

class PostProcessorForVehicle {
    companion object {
        const val MAX_CONSECUTIVE_STAY_COUNT = 300
        const val MIN_CONSECUTIVE_VEHICLE_COUNT = 6
    }

    private var isPreviousOutputVehicle = false
    private var isPostProcessingOngoing = false
    /**
     * Counts consecutive STAY inputs during a hold; a VEHICLE input or the end of the hold sets it
     * back to 0.
     */
    internal var successiveStayCount = 0
        private set
    /**
     * Counts consecutive raw VEHICLE inputs rather than outputs; any other input sets it back to
     * 0.
     */
    private var successiveVehicleCount = 0

    // Keeps reporting VEHICLE until STAY has lasted MAX_CONSECUTIVE_STAY_COUNT updates.
    private fun doPostProcess(newActivity: QuickActivity) =
        if (newActivity == QuickActivity.STAY && successiveStayCount >= MAX_CONSECUTIVE_STAY_COUNT) {
            resetPostProcessingState()
            newActivity
        } else {
            QuickActivity.VEHICLE
        }

    private fun handleVehicleToStay(): Boolean {
        when {
            isPostProcessingOngoing -> ++successiveStayCount
            isPostProcessingStartAllowed() -> {
                ++successiveStayCount
                isPostProcessingOngoing = true
            }
            else -> return false
        }
        return true
    }

    private fun handleVehicleToVehicle() =
        if (isPostProcessingOngoing) {
            // A VEHICLE during a hold restarts the STAY run, so the required STAYs must come in an
            // unbroken row.
            successiveStayCount = 0
            true
        } else {
            false
        }

    private fun isNeedPostProcessing(newActivity: QuickActivity): Boolean {
        val isNewStay = isPreviousOutputVehicle && newActivity == QuickActivity.STAY
        val isNewVehicle = isPreviousOutputVehicle && newActivity == QuickActivity.VEHICLE

        val result = when {
            isNewStay -> handleVehicleToStay()
            isNewVehicle -> handleVehicleToVehicle()
            else -> false
        }
        // This runs after the handlers, so isPostProcessingStartAllowed sees the run of VEHICLE
        // inputs before the current one.
        updateVehicleCount(newActivity)
        return result
    }

    private fun isPostProcessingStartAllowed() = successiveVehicleCount >= MIN_CONSECUTIVE_VEHICLE_COUNT

    private fun resetPostProcessingState() {
        if (successiveStayCount != 0) {
            successiveStayCount = 0
        }
        isPostProcessingOngoing = false
    }

    private fun updateVehicleCount(activity: QuickActivity?) {
        if (QuickActivity.VEHICLE == activity) {
            ++successiveVehicleCount
        } else {
            successiveVehicleCount = 0
        }
    }

    fun computeState(newActivity: QuickActivity): QuickActivity =
        (if (isNeedPostProcessing(newActivity)) {
            doPostProcess(newActivity)
        } else {
            resetPostProcessingState()
            // The returned value, not the input, sets isPreviousOutputVehicle, so a masked STAY
            // keeps the next STAY on the hold path.
            newActivity
        }).also { isPreviousOutputVehicle = QuickActivity.VEHICLE == it }

    fun reset() {
        isPreviousOutputVehicle = false
        successiveStayCount = 0
    }
}
