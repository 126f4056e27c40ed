/*
 * Pairs a required Description with a required Temperature, so decoding fails if either is absent.
 */
package seeds

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.weather.apis.seeds.Metrics")
data class Metrics(
    val weather: Description,
    val temperature: Temperature
)
