/*
 * Lists the reasons for discarding a notification, and each one's reasonText is the same as the
 * constant's name.
 */
package app.log

enum class DiscardReason(
    val reasonText: String,
) {
    APPLICATION_STARTED("APPLICATION_STARTED"),
    MUTED("MUTED"),
    REMOVED("REMOVED"),
    ALREADY_READ("ALREADY_READ"),
    CONNECTION_HANDOVER("CONNECTION_HANDOVER"),
    ALL_MUTED("ALL_MUTED"),
    SENSOR_NOT_CONNECTED("SENSOR_NOT_CONNECTED"),
}
