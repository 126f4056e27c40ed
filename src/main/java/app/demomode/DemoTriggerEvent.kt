/*
 * Events that DemoModeRepo.sendDemoEvent broadcasts to demo observers.
 */
package app.demomode

enum class DemoTriggerEvent {
    CALL_END,
    FIRE_OS_NOTIFICATIONS,
    ON_THE_HOUR,
    CLOSE_PC,
    START_RUNNING,
    ARRIVE_GYM
}
