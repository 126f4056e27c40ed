/*
 * Serializable regex pattern and replacement pair that describes one text-rewriting rule.
 */
package app.notification2

import kotlinx.serialization.Serializable

@Serializable
data class FormatRule(
    val pattern: String,
    val replacement: String,
)
