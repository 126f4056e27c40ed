/*
 * Reversible string encryption in which decrypt must undo encrypt.
 */
package app.notification3

interface TextCipher {
    fun encrypt(text: String): String
    fun decrypt(text: String): String
}
