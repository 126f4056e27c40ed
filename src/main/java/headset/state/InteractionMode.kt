package headset.state

/**
 * Interactionの種類
 */
enum class InteractionMode {
    NORMAL,               // 通常
    INTERACTION,          // interaction中
    INTERACTION_YES_ONLY, // interactionのyesのみ
    INTERACTION_NO_ONLY,  // interactionのnoのみ
}
