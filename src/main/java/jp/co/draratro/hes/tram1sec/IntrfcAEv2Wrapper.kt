/*
 * Interface over the classifier calls; unlike IntrfcAEv2.initLib, initLib here returns no status.
 */
package jp.co.draratro.hes.tram1sec

import android.content.Context

// A wrapper of AEv2
interface IntrfcAEv2Wrapper {
    var aev2Listener: IntrfcAEv2.AEv2Listener?

    fun resetLib()
    fun initLib(context: Context)
    fun process(accelData: XyzTimestamp)
}
