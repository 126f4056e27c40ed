/*
 * Delegates each call and the listener property to a private IntrfcAEv2, so each wrapper owns its
 * own worker thread. initLib discards the native status code.
 */
package jp.co.draratro.hes.tram1sec

import android.content.Context

// A wrapper of AEv2
class IntrfcAEv2WrapperImpl : IntrfcAEv2Wrapper {
    private val aev2 = IntrfcAEv2()
    override var aev2Listener: IntrfcAEv2.AEv2Listener?
        get() = aev2.aev2Listener
        set(value) { aev2.aev2Listener = value }

    override fun initLib(context: Context) { aev2.initLib(context) }

    override fun process(accelData: XyzTimestamp) { aev2.process(accelData) }

    override fun resetLib() { aev2.resetLib() }
}
