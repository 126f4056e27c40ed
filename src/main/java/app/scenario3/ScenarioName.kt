/*
 * Known scenario names; containsValue tells whether a string exactly matches a value, for example
 * "StartADay" matches and "startaday" does not.
 */
package app.scenario3

enum class ScenarioName(val value: String) {
    TIME_SIGNAL("TimeSignal"),
    START_A_DAY("StartADay");
    companion object {
        fun containsValue(search: String): Boolean {
            ScenarioName.values().forEach {
                if (it.value == search) return true
            }
            return false
        }
    }
}
