/*
 * Wraps origin as a c_2 whose b() returns the supplied content channel and b0() returns the
 * supplied call. Its coroutineContext, a, d, e, f and g all delegate to origin.
 */
package app.http.call

import app.gmtdate.b_2
import g9.a
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext
import p9.c_2
import s9.k_2
import s9.u_2
import s9.v_2

class DelegatingCall(private val call: a, private val content: ByteReadChannel, private val origin: c_2) : c_2() {
    override val coroutineContext: CoroutineContext = origin.coroutineContext

    override fun a(): k_2 = origin.a()

    override fun b(): ByteReadChannel = content

    override fun b0(): a = call

    override fun d(): b_2 = origin.d()

    override fun e(): b_2 = origin.e()

    override fun f(): v_2 = origin.f()

    override fun g(): u_2 = origin.g()

}
