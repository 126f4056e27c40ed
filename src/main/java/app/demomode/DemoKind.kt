/*
 * Lists the kinds of demo that a DemoStatus.InDemo status can carry.
 */
package app.demomode

enum class DemoKind {
    WEAR_TO_PLAY,
    ON_THE_MOVE,
    TIME_SIGNAL,
    OS_NOTIFICATION,
    OS_NOTIFICATION_CANCEL_ONLY,
    RUNNING,
    GYM
}
