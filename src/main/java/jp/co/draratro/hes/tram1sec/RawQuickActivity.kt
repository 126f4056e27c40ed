package jp.co.draratro.hes.tram1sec

/** Enum representing the types of raw activities returned by IntrfcAEv2 algorithm. */
enum class RawQuickActivity(val value: Int) {
    NONE(0),
    STAY(1),
    WALK(2),
    RUN(3),
    VEHICLE(4),
    BICYCLE(5),
    INVALID(6);
    companion object {
        /**
         * Matches on the numeric code and returns null for unknown codes instead of throwing.
         */
        fun valueOf(value: Int): RawQuickActivity? =
            RawQuickActivity.values().find { it.value == value }
    }
}
