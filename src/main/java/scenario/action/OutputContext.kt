/*
 * A serializable context entry whose effective time may be omitted and then decodes as null.
 */
package scenario.action

import kotlinx.serialization.Serializable

@Serializable
data class OutputContext(
  val dataSource: String,
  val conditionValue: String,
  val effectiveTimeMs: Long? = null
)
