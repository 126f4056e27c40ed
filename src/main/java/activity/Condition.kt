/*
 * Serializable pairing of a data source name with a list of condition values, written under a
 * fixed serial name.
 */
package activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.contentsgenerator.scenario.Condition")
data class Condition(
    val dataSource: String,
    val conditionValues: List<String>
)
