/*
 * Size checks on raw byte arrays: a client id must be exactly two bytes, and a payload counts as
 * long above two bytes.
 */
package app.ble.command

import domain.model.HpQaServicesData

/**
 * Size checks for incoming payloads.
 */
internal object PayloadValidator {
    fun isLongPayload(payload: ByteArray): Boolean = payload.size > 2

    fun isValidClientId(clientId: ByteArray): Boolean = clientId.size == 2

    /**
     * Every parsed service id must be two bytes; an empty parse result yields true.
     */
    fun allServiceIdsValid(qaAssignedServices: ByteArray): Boolean {
        return HpQaServicesData.parseServiceIds(qaAssignedServices).all { it.size == 2 }
    }
}
