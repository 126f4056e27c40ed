/*
 * Wraps a Boolean as a two-value enum, and the Converter companion maps it both ways, so
 * fromBoolean(true) gives TRUE and toBoolean(TRUE) gives true.
 */
package velmerex

enum class OnOff(val value: Boolean) {
    TRUE(true),
    FALSE(false);

    companion object Converter {
        fun fromBoolean(value: Boolean): OnOff {
            return when (value) {
                true -> TRUE
                false -> FALSE
            }
        }

        fun toBoolean(value: OnOff): Boolean {
            return when (value) {
                TRUE -> true
                FALSE -> false
            }
        }
    }
}
