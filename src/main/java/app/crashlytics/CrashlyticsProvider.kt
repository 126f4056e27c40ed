package app.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The Crashlytics instance while collection is enabled, else null so that nothing is reported.
 */
object CrashlyticsProvider {
    fun get(): FirebaseCrashlytics? =
        if (CrashlyticsConfig.isCollectionEnabled()) FirebaseCrashlytics.getInstance() else null
}
