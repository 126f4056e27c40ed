/*
 * Wraps a Kotlin lambda as a TimerTask so that a Timer calls it on each run.
 */
package app.timer

import java.util.TimerTask

/**
 * 定期実行タイマー内部利用用アクションクラス
 *
 * @property[action] コールバック
 */
class TimerAction(private val action: () -> Unit) : TimerTask() {
    override fun run() {
        action()
    }
}
