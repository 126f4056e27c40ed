/*
 * Runs an action repeatedly on a background Timer thread, starting when the object is built, until
 * stop cancels both the task and the timer.
 */
package app.timer

import java.util.Timer
import java.util.TimerTask

/**
 * 定期実行タイマークラス
 *
 * @property[task] TimerTask?
 */
class PeriodicTimer {
    /**
     * 内部利用タイマータスク
     */
    private var task: TimerTask? = null

    /**
     * 内部利用タイマー
     */
    private var timer: Timer? = null

    /**
     * コンストラクタ
     *
     * @param[intervalMillis] 呼び出し間隔（ミリ秒単位）
     * @param[action] 実行させる処理
     * @constructor
     */
    constructor(intervalMillis: Long, action: () -> Unit) {
        // A zero or negative interval is rejected before any Timer thread is created.
        if (intervalMillis <= 0) {
            throw IllegalArgumentException("intervalMillis = $intervalMillis")
        }
        val timer = Timer()
        val timerTask = TimerAction(action)
        // The first run waits one interval, then runs repeat with fixed delay; for example, 500
        // gives runs at about 500, 1000 and 1500 ms.
        timer.schedule(timerTask, intervalMillis, intervalMillis)
        this.task = timerTask
        this.timer = timer
    }

    /**
     * タイマー停止処理
     */
    fun stop() {
        // A second call to stop throws, because the first call set task to null.
        val internalTimerTask = task ?: throw IllegalStateException("internalTimerTask is null")
        internalTimerTask.cancel()
        task = null
        // Cancelling the Timer ends its thread, which cancelling the task alone would leave
        // running.
        timer?.cancel()
        timer = null
    }
}
