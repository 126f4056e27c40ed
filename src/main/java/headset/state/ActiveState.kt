/*
 * Two-valued flag telling whether something is inactive or active.
 */
package headset.state

enum class ActiveState {
    INACTIVE,
    ACTIVE
}
