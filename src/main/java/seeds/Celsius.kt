/*
 * Holds a max and min pair as whole Long values, both required when decoding.
 */
package seeds

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.weather.apis.seeds.Celsius")
data class Celsius(
    val max: Long,
    val min: Long
)
