/*
 * Lists the activity kinds, each tied to its string value.
 */
package activity

enum class ActivityType(val value: String) {
    WEAR_TO_PLAY("WearToPlay"),
    ON_THE_MOVE("OnTheMove"),
    RUNNING("Running"),
    GYM("Gym"),
    TIME_SIGNAL("TimeSignal"),

}
