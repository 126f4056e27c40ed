/*
 * Job extended with complete and completeExceptionally, both of which return Boolean.
 */
package app.timeout

import kotlinx.coroutines.Job

public interface CompletableJob : Job {

    public fun complete(): Boolean

    public fun completeExceptionally(exception: Throwable): Boolean
}
