/*
 * On/off value; HpOverallStatus uses it for its left and right wear flags.
 */
package domain.model

enum class OnOffState {
    ON,
    OFF
}
