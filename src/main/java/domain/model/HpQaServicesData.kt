package domain.model

/**
 * Describes a headphone QA services availability.
 *
 * @property serviceIds A list of service ids, each of them 2 bytes long.
 */
data class HpQaServicesData(val serviceIds: List<ByteArray>) {

    companion object {

        /**
         * Extracts [HpQaServicesData.serviceIds] list from the complete [data] value.
         *
         * @param data sequence of service ids (pairs of bytes).
         *
         * @return a list of service ids.
         */
        fun parseServiceIds(data: ByteArray): List<ByteArray> {
            // chunked keeps a short last chunk, so 5 bytes yield ids of 2, 2 and 1 bytes; empty
            // input yields an empty list.
            return data.toList().chunked(2) {
                it.toByteArray()
            }
        }
    }
}
