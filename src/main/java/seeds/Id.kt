/*
 * Carries one required id string; City uses it as its nullable city field.
 */
package seeds

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.weather.apis.seeds.Id")
data class Id(
    val id: String
)
