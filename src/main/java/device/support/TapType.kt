/*
 * Tap gestures, each labelled with its own name, plus UNKNOWN.
 */
package device.support

enum class TapType(val label: String) {
    SINGLE("SINGLE"),
    DOUBLE("DOUBLE"),
    TRIPLE("TRIPLE"),
    LONG("LONG"),
    UNKNOWN("UNKNOWN")
}
