package tram1sec.standin

// Stands in for the activity engine's native library (libAEv2WrapperTram1sec_, the JNI side of IntrfcAEv2), as a
// Robolectric shadow of IntrfcAEv2's native methods (robolectric.properties instruments jp.co.draratro.hes.tram1sec
// and registers it; Robolectric turns its System.loadLibrary into a no-op). It classifies each one-second window of
// accelerometer samples by how much the magnitude of the acceleration varies: still, walking or running.

import jp.co.draratro.hes.tram1sec.Aev2In
import jp.co.draratro.hes.tram1sec.Aev2Out
import jp.co.draratro.hes.tram1sec.IntrfcAEv2
import jp.co.draratro.hes.tram1sec.RawQuickActivity
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import kotlin.math.sqrt

@Implements(IntrfcAEv2::class)
class ShadowIntrfcAEv2 {

    @Implementation
    protected fun aev2InitLib(path: String): Int = if (java.io.File(path, "params_5a").isDirectory) 0 else -1

    @Implementation
    protected fun aev2GetVer(): Int = VERSION

    @Implementation
    protected fun aev2ResetLib() {}

    @Implementation
    protected fun aev2CleanLib() {}

    @Implementation
    protected fun aev2ProcData(input: Aev2In, output: Aev2Out) {
        val n = input.nsample
        output.timestamp = if (n > 0) input.timestamp[n - 1] else 0
        if (n < MIN_SAMPLES) {
            output.predclass = RawQuickActivity.NONE.value
            output.predscore = 0f
            return
        }
        val magnitudes = DoubleArray(n) { i ->
            val x = input.accdatax[i].toDouble()
            val y = input.accdatay[i].toDouble()
            val z = input.accdataz[i].toDouble()
            sqrt(x * x + y * y + z * z)
        }
        val mean = magnitudes.average()
        val deviation = sqrt(magnitudes.sumOf { (it - mean) * (it - mean) } / n)
        val activity = when {
            deviation < STILL_MAX -> RawQuickActivity.STAY
            deviation < WALK_MAX -> RawQuickActivity.WALK
            else -> RawQuickActivity.RUN
        }
        output.predclass = activity.value
        output.predscore = 0.9f
        output.mpredscore.fill(0f)
        output.mpredscore[activity.value - 1] = 0.9f
    }

    companion object {
        private const val VERSION = 1
        private const val MIN_SAMPLES = 5
        /** Standard deviation of |a| in m/s²: below 0.5 still, below 3 walking, above running. */
        private const val STILL_MAX = 0.5
        private const val WALK_MAX = 3.0
    }
}
