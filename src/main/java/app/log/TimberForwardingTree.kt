package app.log

import timber.log.Timber

/**
 * Sends every Timber call, at any priority, to CrashlyticsLogger.recordLog without
 * filtering.
 */
object TimberForwardingTree : Timber.Tree() {

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        throwable: Throwable?,
    ) {
        CrashlyticsLogger.recordLog(
            priority = priority,
            tag = tag,
            message = message,
            throwable = throwable
        )
    }
}
