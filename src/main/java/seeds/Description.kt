/*
 * Carries one required description string, so decoding fails if that field is missing.
 */
package seeds

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.weather.apis.seeds.Description")
data class Description(
    val description: String
)
