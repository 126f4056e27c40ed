/*
 * Exception carrying an integer error value and message as data-class fields.
 */
package jp.co.draratro.hes.knock.shared.network

data class HttpRequestException(
    val errorValue: Int,
    val errorMessage: String
) : Exception()
