/*
 * The serializable temperature part of a forecast day, holding Celsius values.
 */
package seeds

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is fixed here, so it does not follow this class's package.
 */
@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.weather.apis.seeds.Temperature")
data class Temperature(
    val celsius: Celsius
)
