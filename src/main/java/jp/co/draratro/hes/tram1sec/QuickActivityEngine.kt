package jp.co.draratro.hes.tram1sec

import android.content.Context
import jp.co.draratro.hes.tram1sec.algorithm.PostProcessor
import jp.co.draratro.hes.tram1sec.algorithm.PostProcessorForVehicle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class QuickActivityEngine(
    context: Context,
    private val aev2: IntrfcAEv2Wrapper = IntrfcAEv2WrapperImpl(),
    private val postProcessor: PostProcessor = PostProcessor(),
    private val postProcessorForVehicle: PostProcessorForVehicle = PostProcessorForVehicle(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val noSensorDataThresholdMS: Long = NO_SENSOR_DATA_THRESHOLD_MS) {

    /** Get notified when quick activity change. */
    interface QuickActivityObserver {
        /**
         * Method that will be called when a new quick activity is ready.
         */
        fun onQuickActivityChange(previous: QuickActivity, current: QuickActivity)
    }

    /** Debug event observer, which can be registered to receive debug event. */
    interface QuickActivityDebugEventObserver {
        /** Method that will be called when new raw quick activity is ready. */
        fun onRawQuickActivityResult(timestamp: Long, activity: RawQuickActivity, confidence: Float)
        /**
         * Method that will be called when post-processing is done.
         * @param postProcessor the post-processor which were applied. Note that coordinator
         * applies post-processors in sequence, and each post-processor builds result on top of
         * result of preceding post-processor. E.g. if activity type is
         * listOf(PostProcessorType.PostProcess, PostProcessorType.PostProcessForVehicle), activity
         * is post-processed PostProcess first, and then post-processed by PostProcessForVehicle.
         */
        fun onPostProcessQuickActivityResult(
            postProcessor: List<PostProcessorType>,
            activity: QuickActivity)
        /** Method to be called when there is no sensor data for specific time. */
        fun onNoSensorData(currentActivity: QuickActivity)
    }

    private var previousActivity: QuickActivity = QuickActivity.NONE
    private var previousPostProcessedStep1: QuickActivity = QuickActivity.NONE
    private var prevAccelData = XyzTimestamp(timestamp = 0, x = 0f, y = 0f, z = 0f)
    var debugEventObserver: QuickActivityDebugEventObserver? = null
    var observer: QuickActivityObserver? = null
    private var accelSensorInterface: AccelSensorInterface? = null
    private var job: Job? = null

    private val aev2Listener: IntrfcAEv2.AEv2Listener = object : IntrfcAEv2.AEv2Listener {
        override fun onActivityResult(timestamp: Long, result: RawQuickActivity, confidence: Float) {
            handleAEv2Result(timestamp, result, confidence)
        }
    }

    private val accelSensorListener: AccelSensorListener = object : AccelSensorListener {
        override fun onAccel(accelData: XyzTimestamp) {
            processSensorData(accelData)
        }
    }


    init {
        aev2.aev2Listener = aev2Listener
        aev2.initLib(context)
    }

    /**
     * Handle result from intrfcAEv2 wrapper.
     */
    private fun handleAEv2Result(timestamp: Long, result: RawQuickActivity, confidence: Float) {
        // Cancels the pending no-data timer so INVALID is not reported while results keep
        // arriving; a new timer starts at the end of this method.
        job?.cancel()
        debugEventObserver?.onRawQuickActivityResult(timestamp, result, confidence)
        // A null from the first post-processor reuses its last result, so the vehicle step always
        // gets an activity.
        val ppActivityType = postProcessor.postProcess(timestamp, result, confidence)
                ?: previousPostProcessedStep1

        debugEventObserver?.onPostProcessQuickActivityResult(
            listOf(PostProcessorType.PostProcess),
            ppActivityType)
        // Stores only the first-stage result, which is the fallback for the next null.
        previousPostProcessedStep1 = ppActivityType
        val ppActivityType2 = postProcessorForVehicle.computeState(ppActivityType)
        debugEventObserver?.onPostProcessQuickActivityResult(
            listOf(
                PostProcessorType.PostProcess,
                PostProcessorType.PostProcessForVehicle),
            ppActivityType2)
        // Observers see the output of both stages.
        updateObserversOnActivityChange(ppActivityType2)

        // report INVALID unless another result arrives within the threshold
        job = MainScope().launch(dispatcher) {
            updateObserversOnNoSensorData()
        }
    }

    /**
     * Process new sensor data received and feed it to the IntrfcAEv2 wrapper.
     */
    private fun processSensorData(accelData: XyzTimestamp) {
        // The first sample is compared against timestamp 0, so with real clock values it takes the
        // reset branch and is stored without being processed.
        val timeGap = accelData.timestamp - prevAccelData.timestamp
        // A gap of exactly 5000 ms is processed normally. A negative gap from out-of-order data is
        // also processed.
        if (timeGap > ENGINE_RESET_TIME_GAP_MS) { // reset engine when over 5 seconds missing
            aev2.resetLib()
            prevAccelData = accelData
        } else if (accelData.timestamp == prevAccelData.timestamp) {
            // data duplicate found, skipping
            return
        } else {
            // A midpoint sample goes in before each new one. E.g. prev t=1000, x=0.2 and new
            // t=1040, x=0.6 give t=1020, x=0.4.
            aev2.process(upsampleSensorData(prevAccelData, accelData))
            aev2.process(accelData)
            prevAccelData = accelData
        }
    }

    /**
     * Update observer on quick activity change if change affected current quick activity.
     */
    private fun updateObserversOnActivityChange(newActivity: QuickActivity) {
        // Notifies only on a real change, so repeated INVALID timeouts or identical results reach
        // the observer once.
        if (previousActivity != newActivity) {
            observer?.onQuickActivityChange(previousActivity, newActivity)
            previousActivity = newActivity
        }
    }

    private fun upsampleSensorData(prevData: XyzTimestamp, newData: XyzTimestamp): XyzTimestamp {
        // Long division truncates: timestamps 1000 and 1041 give 1020.
        return XyzTimestamp(
            timestamp = (prevData.timestamp + newData.timestamp) / 2,
            x = (prevData.x + newData.x) / 2,
            y = (prevData.y + newData.y) / 2,
            z = (prevData.z + newData.z) / 2)
    }

    /** Register the sensor and start processing the sensor data. */
    fun start(accelSensor: AccelSensorInterface) {
        accelSensorInterface = accelSensor
        accelSensorInterface?.registerObserver(accelSensorListener)
        accelSensorInterface?.start()
        // Reports INVALID if no result arrives within the threshold after start.
        job = MainScope().launch(dispatcher) {
            updateObserversOnNoSensorData()
        }
    }

    /** Stop sensor and cancel all coroutines running. */
    fun stop() {
        accelSensorInterface?.stop()
        accelSensorInterface?.unregisterObserver(accelSensorListener)
        accelSensorInterface = null
        // Cancelled so no INVALID is reported after stop.
        job?.cancel()
    }

    /** Report INVALID after [noSensorDataThresholdMS] without a new result. */
    suspend fun updateObserversOnNoSensorData() {
        delay(noSensorDataThresholdMS)
        // The debug observer is told on every timeout; the main observer only when the activity
        // was not already INVALID.
        debugEventObserver?.onNoSensorData(QuickActivity.INVALID)
        updateObserversOnActivityChange(QuickActivity.INVALID)
    }

    companion object {
        // Time without sensor data after which INVALID is reported.
        private const val NO_SENSOR_DATA_THRESHOLD_MS = 4_200L
        // When sensor input has been unavailable for 5 seconds engine get reset.
        private const val ENGINE_RESET_TIME_GAP_MS = 5_000
    }
}
