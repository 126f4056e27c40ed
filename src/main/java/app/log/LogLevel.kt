/*
 * Five severities, lowest first; TimberLogDestination maps each to its own Timber call.
 */
package app.log

enum class LogLevel {
    Verbose,
    Debug,
    Info,
    Warning,
    Error,
}
