/*
 * Reasons passed to onNotificationSkipped that say why a notification was not shown.
 */
package app.notification2

enum class SkipReason {
    SAME_ID,
    PAST_TIMESTAMP,
    REMOVED,
    BEFORE_SETUP,
    ACCESSIBILITY_ENABLED,
    NOT_TARGET,
    MY_NOTIFICATION
}
