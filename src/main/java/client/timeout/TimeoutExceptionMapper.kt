/*
 * Builds a byte channel whose close cause is unwrapped and, if it is a SocketTimeoutException,
 * replaced by a TimeoutExceptionFactory exception for the request; other causes pass through
 * unchanged.
 */
package client.timeout

import errors.TimeoutExceptionFactory
import http.RequestData
import io.ktor.utils.io.ByteChannel
import java.net.SocketTimeoutException
import util.ExceptionUnwrapper

fun createExceptionMappingChannel(request: RequestData): ByteChannel {
    val upstreamChannel = ByteChannel { cause ->
        when (cause?.let { ExceptionUnwrapper.unwrap(it) }) {
            is SocketTimeoutException -> TimeoutExceptionFactory.create(request, cause)
            else -> cause
        }
    }
    return upstreamChannel
}
