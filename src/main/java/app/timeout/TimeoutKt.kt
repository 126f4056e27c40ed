package app.timeout

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.TimeoutCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.disposeOnCompletion
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn

/**
 * Runs a given suspending [block] of code inside a coroutine with a specified [timeMillis] time limit.
 * It returns `null` if the code timed out.
 */
public suspend fun <T> withTimeoutOrNull(timeMillis: Long, block: suspend CoroutineScope.() -> T): T? {
    // A zero or negative limit returns null at once and never runs the block.
    if (timeMillis <= 0L) return null
    // Holds the coroutine created below so the catch can tell this call's timeout apart from a
    // nested one's.
    val holder = Ref.ObjectRef<TimeoutCoroutine<*, *>>()
    try {
        return suspendCoroutineUninterceptedOrReturn sc@ { uCont ->
            val coroutine = TimeoutCoroutine(timeMillis, uCont)
            // Set before setupTimeout, so a timeout thrown while the block starts still matches in
            // the catch.
            holder.element = coroutine
            setupTimeout(coroutine, block)
        }
    } catch (e: TimeoutCancellationException) {
        // Return null if it's our exception, otherwise propagate it upstream (e.g. in case of nested timeouts)
        if (e.coroutine === holder.element) return null
        throw e
    }
}

/**
 * Arms the timer first, then runs the block undispatched in the caller's thread until it first
 * suspends.
 */
private fun <U, T : U> setupTimeout(
    coroutine: TimeoutCoroutine<U, T>,
    block: suspend CoroutineScope.() -> T
): Any? {
    // schedule cancellation of this coroutine on time
    val disposeOnCompletion = coroutine.uCont.context.delay.invokeOnTimeout(coroutine.time, coroutine, coroutine.context)
    // Drops the scheduled timeout once the coroutine completes, so it never fires afterwards.
    coroutine.disposeOnCompletion(disposeOnCompletion)
    // restart block using the new coroutine, started undispatched
    return coroutine.startUndispatchedOrReturn(coroutine, block)
}

/**
 * Creates the [TimeoutCancellationException] for a [coroutine] that waited [time] milliseconds.
 */
internal fun timeoutException(time: Long, coroutine: Job): TimeoutCancellationException =
    TimeoutCancellationException("Timed out waiting for $time ms", coroutine)
