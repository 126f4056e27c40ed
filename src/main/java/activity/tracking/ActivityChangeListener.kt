/*
 * Single-method callback that receives the previous and the new activity type.
 */
package activity.tracking

fun interface ActivityChangeListener {
    fun onActivityChanged(previous: ActivityType, current: ActivityType)
}
