package app.timer

/**
 * 定期実行タイマークラスのファクトリクラス
 */
object PeriodicTimerFactory {

    /**
     * Create Periodic Timer
     *
     * @param intervalMillis 呼び出し間隔（ミリ秒単位）
     * @param action 実行させる処理
     * @return 生成したオブジェクト
     */
    fun createTimer(intervalMillis: Long, action: () -> Unit): PeriodicTimer {
        // This applies the constructor's validation, so non-positive intervals throw here.
        return PeriodicTimer(intervalMillis, action)
    }
}
