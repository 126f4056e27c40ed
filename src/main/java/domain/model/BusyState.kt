/*
 * Two-valued busy flag; HpOverallStatus holds it as isHeadphoneBusy.
 */
package domain.model

enum class BusyState {
    NOT_BUSY,
    BUSY
}
