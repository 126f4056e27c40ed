package app.crashlytics

/**
 * Whether crash reports are collected: in this release build they are.
 */
object CrashlyticsConfig {
    fun isCollectionEnabled(): Boolean = true
}
