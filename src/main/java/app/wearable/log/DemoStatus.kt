/*
 * Demo states paired with a DemoKind in demoStatus; each label equals its constant's name.
 */
package app.wearable.log

enum class DemoStatus(val label: String) {
    Started("Started"),
    Completed("Completed"),
    Canceled("Canceled"),
    CancelCompleted("CancelCompleted")
}
