/*
 * Demo kinds reported together with a DemoStatus through demoStatus; every label string equals its
 * constant's name.
 */
package app.wearable.log

enum class DemoKind(val label: String) {
    WearToPlay("WearToPlay"),
    OnTheMove("OnTheMove"),
    TimeSignal("TimeSignal"),
    OsNotification("OsNotification"),
    OsNotificationCancelOnly("OsNotificationCancelOnly"),
    Running("Running"),
    Gym("Gym")
}
