/*
 * Scan lifecycle events, each with a string value equal to its name.
 */
package app.ble3

enum class ScanEvent(val value: String) {
    ON_SCAN_STARTED("ON_SCAN_STARTED"),
    ON_SCAN_STOPPED("ON_SCAN_STOPPED"),
    ON_SCAN_RESULT("ON_SCAN_RESULT"),
    ON_SCAN_ERROR("ON_SCAN_ERROR");
}
