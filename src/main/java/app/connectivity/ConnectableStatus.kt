/*
 * Connection eligibility outcomes: two connectable variants, one flagging unfinished calibration,
 * and three reasons a device cannot connect.
 */
package app.connectivity

enum class ConnectableStatus {
    CONNECTABLE,
    CONNECTABLE_CALIBRATION_NOT_COMPLETED,
    NOT_CONNECTABLE_SOUND_AR_OFF,
    NOT_CONNECTABLE_UNSUPPORTED_SIDE,
    NOT_CONNECTABLE_UNSUPPORTED
}
