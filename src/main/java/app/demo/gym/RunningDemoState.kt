/*
 * Steps of RunningDemo, in the order its coroutine passes through them.
 */
package app.demo.gym

enum class RunningDemoState {
    INITIAL,
    WAIT_RUNNING,
    RUNNING,
    PLAYING_MUSIC,
    COMPLETED
}
