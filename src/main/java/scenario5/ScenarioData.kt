/*
 * One scenario input value from a data source, tagged as condition or trigger.
 */
package scenario5

data class ScenarioData(
    val dataType: ScenarioDataType,
    val dataSource: String,
    val value: String
) {
    enum class ScenarioDataType {
        CONDITION,
        TRIGGER
    }
}
