/*
 * Two-valued active flag, used for most status fields of HpOverallStatus.
 */
package domain.model

enum class ActiveState {
    INACTIVE,
    ACTIVE
}
