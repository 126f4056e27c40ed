/*
 * Holds a power-off reply as three mutable integers: result, target state and delay.
 */
package app.headset.protocol

data class PowerOffData(
    var result: Int,
    var targetPowerState: Int,
    var delay: Int
)
