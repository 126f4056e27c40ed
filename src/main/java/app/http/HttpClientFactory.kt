/*
 * Builds one Ktor HttpClient per factory instance, set up to decode JSON while skipping unknown
 * keys and leaving absent nullable fields null. Each request carries the User-Agent built by
 * buildUserAgent. Redirects are not followed, so 3xx responses reach the response validator. The
 * validator throws an exception chosen by the ranges in HttpStatusRanges, and the exception
 * handler then rethrows every failure as HttpRequestException, so callers catch only that one
 * type.
 */
package app.http

import app.info.DeviceInfo
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.statement.HttpResponse
import io.ktor.serialization.kotlinx.json.json
import jp.co.draratro.hes.knock.shared.network.HttpRequestException
import kotlinx.serialization.json.Json
import app.log.LogLevel
import app.log.Logger

class HttpClientFactory {
    val httpClient: HttpClient =
        HttpClient {
            install(ContentNegotiation) {
                json(
                    Json {
                        ignoreUnknownKeys = true
                        explicitNulls = false
                    },
                )
            }
            install(UserAgent) {
                agent = buildUserAgent()
            }
            // Without this the client would follow 3xx itself, and the validator would see only
            // the final response.
            followRedirects = false
            HttpResponseValidator {
                validateResponse { response: HttpResponse ->
                    val statusCode = response.status.value
                    // Statuses 1xx and 2xx match no branch and pass; for example 404 throws
                    // ClientRequestException, which the handler below turns into
                    // HttpRequestException(404, "Not Found").
                    when (statusCode) {
                        in redirectRange -> throw RedirectResponseException(response, "")
                        in clientErrorRange -> throw ClientRequestException(response, "")
                        in serverErrorRange -> throw ServerResponseException(response, "")
                    }
                    // Codes of 600 and above lie outside all three ranges, so they get a separate
                    // check.
                    if (response.status.value >= 600) {
                        throw ResponseException(response, "")
                    }
                }
                // This handler receives exceptions from the validator above, so each status
                // failure is converted here.
                handleResponseExceptionWithRequest { cause, _ ->
                    val exception =
                        when (cause) {
                            is ResponseException -> HttpRequestException(cause.response.status.value, cause.response.status.description)
                            else -> {
                                Logger.log(
                                    "handleResponseException: HttpRequestException $cause",
                                    LogLevel.Warning,
                                )
                                // A cause that is not a ResponseException has no status to report,
                                // so status 0 marks it.
                                HttpRequestException(0, "Unknown HttpRequestException")
                            }
                        }
                    throw exception
                }
            }
        }

    /**
     * Runs once, while httpClient is being initialised, and gives a string such as "AutoPlay/1.2.0
     * (ModelX)".
     */
    private fun buildUserAgent(): String {
        val appVersion = DeviceInfo().version
        val deviceModel = DeviceInfo().model
        return "AutoPlay/$appVersion ($deviceModel)"
    }
}
