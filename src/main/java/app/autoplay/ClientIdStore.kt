/*
 * Holds the client id of the most recently constructed AutoPlayService; matches accepts that id or
 * the wildcard 0xFF 0xFF, and rejects everything until an id is stored.
 */
package app.autoplay

internal object ClientIdStore {
    private var storedClientId: ByteArray? = null
    private val wildcardClientId = byteArrayOf(-1, -1)
    fun matches(clientId: ByteArray?): Boolean {
        val stored = storedClientId ?: return false
        return clientId.contentEquals(stored) ||
            clientId.contentEquals(wildcardClientId)
    }

    fun setStoredClientId(id: ByteArray?) {
        storedClientId = id
    }
}
