/*
 * Demo state: stopped, idle, or running one demo kind with optional extra state.
 */
package app.demomode

sealed class DemoStatus {
    object Stopped : DemoStatus()
    data class InDemo(val demoKind: DemoKind, val extraState: String?) : DemoStatus()
    object Idle : DemoStatus()
}
