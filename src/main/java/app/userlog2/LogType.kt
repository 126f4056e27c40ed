/*
 * Fixed log categories, each carrying its own name as a string value.
 */
package app.userlog2

enum class LogType(val value: String) {

    WEAR_TO_PLAY("WEAR_TO_PLAY"),
    ON_THE_MOVE("ON_THE_MOVE"),
    OS_NOTIFICATION("OS_NOTIFICATION"),
    TIME_SIGNAL("TIME_SIGNAL"),
    RUNNING("RUNNING"),
    GYM("GYM")
}
