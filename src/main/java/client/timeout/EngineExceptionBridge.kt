package client.timeout

import http.RequestData
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.c
import io.ktor.utils.io.writer
import kotlinx.coroutines.CoroutineScope
import util.ConfigFlags

// Copies input into a channel whose socket timeouts are mapped for the request.
fun CoroutineScope.wrapWithTimeoutMapping(input: ByteReadChannel, request: RequestData): ByteReadChannel {
    // With the flag enabled, the input is returned as is and no copy coroutine starts.
    if (ConfigFlags.isEnabled()) return input

    val mappedTarget = createExceptionMappingChannel(request)

    writer(channel = mappedTarget) {
        try {
            input.c(mappedTarget)
        } catch (cause: Throwable) {
            // A copy failure cancels the source with the same cause.
            input.cancel(cause)
        }
    }

    return mappedTarget
}
