/*
 * Holds a max and a min size, 517 and 23 by default; isInverted is true when max exceeds min, so
 * it is true for the defaults.
 */
package ble.gatt

open class CommandConfig(val max: Int = 517,
                         private val min: Int = 23){
    val isInverted: Boolean
       get() = max > min
}
