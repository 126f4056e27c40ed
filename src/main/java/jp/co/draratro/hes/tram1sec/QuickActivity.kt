/*
 * Activity labels, with NONE and INVALID alongside the movement and vehicle types.
 */
package jp.co.draratro.hes.tram1sec

enum class QuickActivity {
    STAY,
    WALK,
    RUN,
    VEHICLE,
    BICYCLE,
    NONE,
    INVALID;
}
