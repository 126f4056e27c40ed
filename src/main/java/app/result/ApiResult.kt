package app.result

/**
 * The outcome of a call to an outside service: a value, or the error that it failed with.
 */
sealed class ApiResult<out E, out V> {
    data class Success<out V>(val value: V) : ApiResult<Nothing, V>()
    data class Failure<out E>(val error: E) : ApiResult<E, Nothing>()
}
