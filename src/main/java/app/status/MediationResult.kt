/*
 * Mediation outcomes keyed by byte; fromValue yields null for unknown bytes.
 */
package app.status

enum class MediationResult(val value: Byte) {
    MEDIATION_RESULT_OK(0x01),
    MEDIATION_RESULT_WAIT(0x02);

    companion object {
        fun fromValue(search: Byte) = MediationResult.values().find { it.value == search }
    }
}
