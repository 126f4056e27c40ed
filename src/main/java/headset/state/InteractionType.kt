package headset.state

enum class InteractionType {
    POSITIVE_BY_TOUCH,        // タッチによる肯定
    NEGATIVE_BY_TOUCH,        // タッチによる否定
    POSITIVE_BY_HEAD_GESTURE, // 首振りによる肯定
    NEGATIVE_BY_HEAD_GESTURE  // 首振りによる否定
}
