package app.notification2

/**
 * Told when an app's notification setting changes; the change is also stored as an
 * AppPriorityChangedEvent.
 */
interface OsNotificationListener {
    fun onAppPriorityChanged(event: AppPriorityChangedEvent) {}
}
