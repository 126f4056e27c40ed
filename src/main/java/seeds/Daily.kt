/*
 * Wraps an optional list of Metrics that defaults to null when daily is absent.
 */
package seeds

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.weather.apis.seeds.Daily")
data class Daily(
    val daily: List<Metrics>? = null
)
