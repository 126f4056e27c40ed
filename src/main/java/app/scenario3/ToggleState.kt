/*
 * Maps a Boolean to TRUE or FALSE and back; toBoolean gives the same result as value.
 */
package app.scenario3

enum class ToggleState(val value: Boolean) {
    TRUE(true),
    FALSE(false);

    companion object {
        fun fromBoolean(flag: Boolean): ToggleState = if (flag) TRUE else FALSE

        fun toBoolean(toggleState: ToggleState): Boolean = when (toggleState) {
            TRUE -> true
            FALSE -> false
        }
    }
}
