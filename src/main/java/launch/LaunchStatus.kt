/*
 * Outcomes of comparing the last launched version with the running one.
 */
package launch

enum class LaunchStatus {
    RELAUNCHED,
    UPGRADED,
    FIRST_TIME
}
