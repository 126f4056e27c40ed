/*
 * Activity categories, each labelled with its own name. The predicates group them, and BICYCLE is
 * not counted as moving.
 */
package activity.tracking

enum class ActivityType(val label: String) {
    STAY("STAY"),
    WALK("WALK"),
    RUN("RUN"),
    VEHICLE("VEHICLE"),
    BICYCLE("BICYCLE"),
    NONE("NONE"),
    INVALID("INVALID");

    fun isStationary() = this == STAY
    fun isWalking() = this == WALK
    fun isRunning() = this == RUN
    fun isMoving() = this == WALK || this == RUN || this == VEHICLE
}
