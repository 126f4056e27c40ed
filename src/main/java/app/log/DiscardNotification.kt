/*
 * Holds a string id and an integer number as a value object; equality and hashing use both fields.
 */
package app.log

data class DiscardNotification(val id: String, val number: Int)
