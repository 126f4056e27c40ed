package app.ble3

/**
 * Same entries and order as ConnectableStatus; getValue equals each name.
 */
enum class ConnectableReason(private val value: String) {
    CONNECTABLE("CONNECTABLE"),
    CONNECTABLE_CALIBRATION_NOT_COMPLETED("CONNECTABLE_CALIBRATION_NOT_COMPLETED"),
    NOT_CONNECTABLE_SOUND_AR_OFF("NOT_CONNECTABLE_SOUND_AR_OFF"),
    NOT_CONNECTABLE_UNSUPPORTED_SIDE("NOT_CONNECTABLE_UNSUPPORTED_SIDE"),
    NOT_CONNECTABLE_UNSUPPORTED("NOT_CONNECTABLE_UNSUPPORTED");

    fun getValue(): String {
        return value
    }
}
