/*
 * Completion outcomes keyed by byte; fromValue gives null for unknown bytes.
 */
package app.status

enum class CompletionState(val value: Byte) {
    COMPLETED(0x00),
    CANCELED_BY_USER(0x01);

    companion object {
        fun fromValue(search: Byte) = CompletionState.values().find { it.value == search }
    }
}
