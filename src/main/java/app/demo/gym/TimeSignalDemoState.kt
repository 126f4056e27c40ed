/*
 * Steps of TimeSignalDemo, in the order its coroutine passes through them.
 */
package app.demo.gym

enum class TimeSignalDemoState {
    INITIAL,
    WAITING_ON_THE_HOUR,
    PLAYING_TIME_SIGNAL,
    COMPLETED
}
