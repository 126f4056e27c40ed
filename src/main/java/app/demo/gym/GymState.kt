package app.demo.gym

/**
 * GymDemo sets these in declaration order; INITIAL is never set again.
 */
enum class GymState {
    INITIAL,       // 初期状態
    GO_TO_GYM,     // ジムに向かう
    PLAYING_MUSIC, // 音楽を再生中
    COMPLETED      // 完了
}
