/*
 * Enable attempt states: Idle, Done, or TryEnable holding a suspended caller's continuation
 * awaiting a PlayResult, plus its retry count.
 */
package interaction

import kotlinx.coroutines.CancellableContinuation

internal sealed class EnableState {
    object Idle : EnableState()
    object Done : EnableState()
    data class TryEnable(
        val continuation: CancellableContinuation<PlayResult>,
        val retryCount: Int,
    ) : EnableState()
}
