/*
 * Outcomes of CompatibilityChecker.checkCompatibility, one for each check it passes or fails.
 */
package device.support

enum class CompatibilityResult {
    NEEDS_FIRMWARE_UPDATE,
    NOT_SUPPORTED,
    SUPPORTED,
    INVALID_PROTOCOL,
    UNKNOWN_DEVICE
}
