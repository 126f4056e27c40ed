/*
 * Extension that sets this throwable's cause by delegating to initCause.
 */
package app.exception

fun Throwable.chainCause(cause: Throwable) {
    this.initCause(cause)
}
