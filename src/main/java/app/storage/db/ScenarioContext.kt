/*
 * Holds one scenario-context row, a value from a data source with creation and expiry times; its
 * toString prints one column per line.
 */
package app.storage.db

data class ScenarioContext(
    val data_source: String,
    val value_: String,
    val created_at_time: Long,
    val expires_at_time: Long,
) {
    override fun toString(): String =
        "\n  |ScenarioContext [\n  |  data_source: $data_source\n  |  value_: $value_\n  |  created_at_time: $created_at_time\n  |  expires_at_time: $expires_at_time\n  |]\n  ".trimMargin()
}
