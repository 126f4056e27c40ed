/*
 * Produces a four-character tag: the SHA-1 digest of the input's UTF-8 bytes written as uppercase
 * hex and cut to its first four characters; a null input gives an empty string.
 */
package app.hashing

import java.security.MessageDigest

/**
 * 短いSHA1整合性記号を提供する。
 */
object Sha1Hasher {
    fun shortSha1(input: String?): String {
        val full = digestToHex("SHA-1", input)
        return full.take(4)
    }

    private fun digestToHex(type: String, input: String?): String {
        if (input == null) return ""

        val bytesOfMessage: ByteArray = input.toByteArray()

        val md: MessageDigest = MessageDigest.getInstance(type)

        val theDigest = md.digest(bytesOfMessage)
        val sb = StringBuilder(theDigest.size * 2)
        for (b in theDigest) {
            val hex = "0123456789ABCDEF"
            // Masking with 0x0f drops the sign bits left by shr, so the byte -1 gives index 15 for
            // both nibbles and appends FF.
            sb.append(hex[b.toInt() shr 4 and 0x0f])
            sb.append(hex[b.toInt() and 0x0f])
        }
        return sb.toString()
    }
}
