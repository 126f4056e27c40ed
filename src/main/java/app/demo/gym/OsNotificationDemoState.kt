package app.demo.gym

/**
 * CANCELED and COMPLETED are final; the demo never leaves them.
 */
enum class OsNotificationDemoState {
  INITIAL,
  WAITING_FIRE_OS_NOTIFICATIONS,
  PLAYING_SAMPLE,
  WAITING_CANCEL, // the user can cancel the playback
  CANCELED,
  COMPLETED
}
