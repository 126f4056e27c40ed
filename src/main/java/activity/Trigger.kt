/*
 * Serializable pairing of a data source name with a single trigger value, under a fixed serial
 * name.
 */
package activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.contentsgenerator.scenario.Trigger")
data class Trigger(
    val dataSource: String,
    val triggerValue: String
)
