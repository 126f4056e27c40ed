/*
 * Feeds accelerometer samples to a native activity classifier in one-second windows and reports
 * each window's predicted class and score to a listener. initLib unpacks parameter files from a
 * raw zip resource into the cache directory and passes that directory to the native init. process
 * queues each sample onto a single background thread, which fills a 1100-slot buffer. Once a
 * sample reaches the end of the window, that thread copies the buffer, runs aev2ProcData and calls
 * the listener. resetLib queues a native reset behind any pending samples, and windowing restarts
 * at the next sample.
 */
package jp.co.draratro.hes.tram1sec

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipInputStream

class IntrfcAEv2 {

    /**
     * When true, the next processed sample opens a fresh window; set by initLib and resetLib.
     */
    private var isFirstData: Boolean = false
    /**
     * Start of the current window in the samples' timestamp units, which the log calls
     * milliseconds; it advances by exactly one period per window.
     */
    private var prevTimestampMs: Long = 0
    /**
     * Collecting buffer; nsample is the next free slot, so at most 1100 samples fit in a window.
     */
    private val aev2in: Aev2In = Aev2In(0, LongArray(1100), FloatArray(1100), FloatArray(1100), FloatArray(1100))
    /**
     * Copy of a completed window, handed to aev2ProcData.
     */
    private val aev2incp: Aev2In = Aev2In(0,LongArray(1100), FloatArray(1100), FloatArray(1100), FloatArray(1100))
    /**
     * Reused for every window; the listener receives its timestamp, predicted class and score but
     * not the five-slot array.
     */
    private val aev2out: Aev2Out = Aev2Out(0, 0, 0F,
        FloatArray(5)
    )

    private val PROCESS_PERIOD_TIME_MS: Long = 1000

    /**
     * One thread runs process and resetLib work in submission order, so queued samples and resets
     * never overlap.
     */
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Called on the executor thread once per completed window.
     */
    var aev2Listener: AEv2Listener? = null


    companion object {
        /**
         * Loads the native library when the class is first initialized; the external functions
         * below depend on it.
         */
        init {
            System.loadLibrary("AEv2WrapperTram1sec_")
        }
        private const val TAG = "AEv2"
    }

    interface AEv2Listener {
        fun onActivityResult(timestamp: Long, activity: RawQuickActivity, score: Float)
    }

    fun cleanLib() {
        aev2CleanLib()
    }

    val ver: Int
        get() = aev2GetVer()

    /**
     * Returns -1 if the parameter files cannot be extracted; otherwise it returns the native init
     * result, and a negative result is logged as an error.
     */
    fun initLib(context: Context): Int {
        isFirstData = true

        val paramFilePath = getParameterFilePath(context) ?: return -1
        Log.i(TAG, "parameter files (if not embedded) must be located in : $paramFilePath")

        // The native side gets the cache directory, which is the parent of params_5a and the place
        // where getParameterFilePath writes the zip entries.
        val basePath = paramFilePath.parent

        return aev2InitLib(basePath!!).also {
            when {
                (it < 0) -> {
                    Log.e(TAG, "<aev2InitLib> returns ERROR : $it")
                }
                else -> {
                    Log.i(TAG, "<aev2InitLib> returns OK")
                }
            }
        }
    }

    fun process(accelData: XyzTimestamp) {
        executorService.execute {
            if (isFirstData) {
                isFirstData = false
                prevTimestampMs = accelData.timestamp
                aev2in.nsample = 0
                Log.i(TAG, "First data arrived : " + accelData.timestamp + " msec")
            }

            // A full buffer drops samples until one reaches the window end. That sample triggers
            // processing, which empties the buffer first, so the write below stays in range.
            if (aev2in.nsample >= 1100 && accelData.timestamp < (prevTimestampMs + PROCESS_PERIOD_TIME_MS)) {
                Log.e(TAG, "Buffer overflow: > " + aev2in.nsample + " samples")
                return@execute
            }

            // Example: a first sample at 5000 opens the window [5000, 6000). A sample at 6000
            // closes it, prevTimestampMs becomes 6000 and that sample fills slot 0 of the next
            // window. If the next sample arrives at 8500, it closes a window holding only the 6000
            // sample and moves the start to just 7000. A sample at 8510 then closes yet another
            // one-sample window.
            if (accelData.timestamp >= (prevTimestampMs + PROCESS_PERIOD_TIME_MS)) {
                aev2incp.nsample = aev2in.nsample
                // All 1100 slots are copied, including stale ones past nsample.
                System.arraycopy(aev2in.timestamp, 0, aev2incp.timestamp, 0, 1100)
                System.arraycopy(aev2in.accdatax, 0,aev2incp.accdatax,0, 1100)
                System.arraycopy(aev2in.accdatay, 0,aev2incp.accdatay,0, 1100)
                System.arraycopy(aev2in.accdataz, 0,aev2incp.accdataz,0, 1100)

                prevTimestampMs += PROCESS_PERIOD_TIME_MS
                aev2in.nsample = 0

                // Run Classification model

                aev2ProcData(aev2incp, aev2out)
                // A null result from RawQuickActivity.valueOf is reported as INVALID.
                aev2Listener?.onActivityResult(
                    aev2out.timestamp,
                    RawQuickActivity.valueOf(aev2out.predclass) ?: RawQuickActivity.INVALID,
                    aev2out.predscore)

                // End Classification model
            }
            aev2in.timestamp[aev2in.nsample] = accelData.timestamp
            aev2in.accdatax[aev2in.nsample] = accelData.x
            aev2in.accdatay[aev2in.nsample] = accelData.y
            aev2in.accdataz[aev2in.nsample] = accelData.z

            aev2in.nsample++
        }
    }

    fun resetLib() {
        // Queued behind pending samples, so samples submitted before the reset are still processed
        // first.
        executorService.execute{
            isFirstData = true
            aev2ResetLib()
        }
    }

    private fun getParameterFilePath(context: Context): File? {
        // Entries are resolved against this directory's parent, the cache directory, which is also
        // the path initLib passes on.
        val paramFilesPath = File(context.cacheDir, "params_5a")
        paramFilesPath.mkdirs()

        try {
            ZipInputStream(context.resources.openRawResource(R.raw.params_5aq_libtram1sec)).use { zis ->
                while (true) {
                    val zentry = zis.nextEntry ?: break
                    if (zentry.isDirectory) {
                        // ignore directory
                        continue
                    }

                    val file = File(paramFilesPath.parent, zentry.name)
                    // Canonical paths resolve any '..' segments or links in the entry name. An
                    // entry landing outside the cache directory makes the method return null and
                    // leaves files already written in place.
                    val canonicalPath = file.canonicalPath
                    val canonicalDestPath = File(paramFilesPath.parent).canonicalPath
                    // reject entries that would be extracted outside the destination directory
                    if (!canonicalPath.startsWith(canonicalDestPath)) {
                        return null
                    }

                    // Creates the folders implied by nested entry names.
                    file.parentFile.mkdirs()
                    FileOutputStream(file).use { fos ->
                        val buffer = ByteArray(1024)
                        // Copies the current entry in 1 KB chunks; read returns -1 at the end of
                        // the entry, not at the end of the whole zip.
                        while (true) {
                            val count = zis.read(buffer)
                            if (count == -1) break
                            fos.write(buffer, 0, count)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Any read or write failure makes initLib return -1.
            return null
        }
        return paramFilesPath
    }

    private external fun aev2CleanLib()

    private external fun aev2GetVer(): Int

    private external fun aev2InitLib(path: String): Int

    /**
     * The listener reads aev2out right after this call returns, so results arrive through that
     * object.
     */
    private external fun aev2ProcData(ptr_aev2in: Aev2In, ptr_aev2out: Aev2Out)

    private external fun aev2ResetLib()
}
