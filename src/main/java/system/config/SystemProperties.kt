/*
 * Reads io.ktor.utils.io.<name> as an Int and falls back to defaultValue when the property is
 * missing, unparsable or blocked by a SecurityException.
 */
package system.config

fun getIntProperty(name: String, defaultValue: Int): Int {
    val propertySpecifiedString = try {
        System.getProperty("io.ktor.utils.io.$name")
    } catch (_: SecurityException) {
        null
    }
    return propertySpecifiedString?.toIntOrNull() ?: defaultValue
}
