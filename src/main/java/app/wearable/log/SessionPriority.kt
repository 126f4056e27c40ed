/*
 * Priority levels passed to logSession and logBatch; each label equals its constant's name.
 */
package app.wearable.log

enum class SessionPriority(val label: String) {
    Priority1("Priority1"),
    Priority2("Priority2"),
    Priority3("Priority3"),
    Mute("Mute")
}
