package headset.state

/**
 * センサー開始フェーズ
 */
enum class StartingPhase {
    BEFORE_STARTING_PAS, // PAS開始前
    AFTER_STARTING_PAS     // PAS開始後
}
