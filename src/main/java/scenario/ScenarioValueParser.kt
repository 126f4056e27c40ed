package scenario

/**
 * Reads the on/off values that JS sends as text: "true" or "false", anything else (or none) as null.
 */
object ScenarioValueParser {
    val instance get() = this

    fun parse(value: String?): Boolean? = value?.toBooleanStrictOrNull()
}
