/*
 * Wraps an optional Id, which defaults to null when the city field is absent.
 */
package seeds

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.weather.apis.seeds.City")
data class City(
    val city: Id? = null
)
