/*
 * Wraps this call in a DelegatingCall that keeps its b0() value but serves the given content.
 */
package app.http.call

import io.ktor.utils.io.ByteReadChannel
import p9.c_2

fun c_2.withContent(content: ByteReadChannel): c_2 = DelegatingCall(b0(), content, this)
