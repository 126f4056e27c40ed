/*
 * Inclusive status ranges; HttpClientFactory's validator maps each to an exception type.
 */
package app.http

val redirectRange = IntRange(300, 399)
val clientErrorRange = IntRange(400, 499)
val serverErrorRange = IntRange(500, 599)
