/*
 * Kinds of priority change, each carrying its own name as a string value.
 */
package app.notification2

enum class PriorityChange(val value: String) {
    ToPriority1("ToPriority1"),
    ToPriority2("ToPriority2"),
    ToPriority3("ToPriority3"),
    ToMute("ToMute")
}
