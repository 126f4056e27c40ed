package app.system

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.config.builder.FeatureFlagsFactory
import app.scenario3.ScenarioType
import jp.co.draratro.hes.knock.MainActivity
import jp.co.draratro.hes.knock.R
import localization.TextKey
import plugin.PluginType

/**
 * The channel IDs are repeated as literals, and each builder's channel ID must match a created
 * channel. IDs 100, 200, 400 and 500 are distinct, so these notifications coexist; posting again
 * with the same ID replaces the earlier one.
 */
object NotificationHelper {

    /**
     * Builds a notification for the given channel that opens the main activity when tapped.
     */
    private fun buildNotification(
        channelId: String,
        context: Context,
        contentTitle: String?,
        contentText: String,
        logLaunchKey: String
    ): Notification {
        // The extra tells MainActivity which notification opened it.
        val notificationIntent = createLaunchIntent(
            context,
            Pair("LAUNCH_FROM_NOTIFICATION_KEY", logLaunchKey)
        )

        // Extras do not distinguish PendingIntents, so the request code is derived from the launch
        // key. Each kind of notification keeps its own PendingIntent and launch key.
        // FLAG_IMMUTABLE satisfies the explicit mutability required on Android 12+.
        val pendingIntent = PendingIntent.getActivity(
            context,
            logLaunchKey.hashCode(),
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Only the night bits of uiMode are kept. UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // both count as light.
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES

        // A null title leaves the notification without a title, not with an empty one.
        val finalTitle = contentTitle?.let { createBoldTitle(it) }

        // setOnlyAlertOnce makes a repost with the same ID update silently instead of alerting
        // again.
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(finalTitle)
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setOnlyAlertOnce(true)
            .setColor(if (isDarkTheme) Color.parseColor("#ffffff") else Color.parseColor("#797979"))
            .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * Creates an intent to launch the main activity.
     * @param context The application context.
     * @param extra An optional pair of key-value strings to be added to the intent extras.
     * @return An Intent object to launch the MainActivity.
     */
    private fun createLaunchIntent(context: Context, extra: Pair<String, String>?): Intent {
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK discards
        // any existing task so MainActivity becomes the root.
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            // Start the activity in a new task, clearing any existing one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Pass the launch key to indicate which notification was used to open the app.
            extra?.let { putExtra(it.first, it.second) }
        }
        return launchIntent
    }

    /**
     * Creates the notification channel for information-related notifications.
     */
    private fun createInformationChannel(context: Context) {
        val name = getStrings().localize(TextKey.INFORMATION_NOTIFICATION_CHANNEL_NAME)
        val importance = NotificationManager.IMPORTANCE_LOW
        // Recreating an existing channel only updates its name. The importance set when the
        // channel was first created stays as it was.
        val channel = NotificationChannel("information_notification_channel", name, importance)

        // When the service is unavailable, the channel is silently not created.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.createNotificationChannel(channel)
    }

    /**
     * Creates the notification channel for recommendation-related notifications.
     */
    private fun createRecommendationChannel(context: Context) {
        val name = getStrings().localize(TextKey.RECOMMENDATION_NOTIFICATION_CHANNEL_NAME)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel("recommendation_notification_channel_name", name, importance)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.createNotificationChannel(channel)
    }

    private fun createBoldTitle(text: String): SpannableString {
        val spannable = SpannableString(text)
        // The span covers the whole text. An empty title gives a zero-length span.
        spannable.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * The localizer is created on first access and then shared by every channel name and text
     * lookup.
     */
    private val stringsLazy by lazy { FeatureFlagsFactory().createLocalizer() }

    private fun getStrings() = stringsLazy

    /**
     * Data class containing information essential to a notification. Returned by [buildForegroundNotification].
     *
     * @param id A number used to specify which pending notification to replace in case only one can be shown.
     * @param notification The [Notification] object containing the message to display.
     */
    data class NotificationData(
        val id: Int,
        val notification: Notification
    )

    /**
     * Creates the notification channel for foreground service notifications.
     */
    fun createForegroundChannel(context: Context) {
        val name = getStrings().localize(TextKey.FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_NAME)
        val importance = NotificationManager.IMPORTANCE_LOW
        /**
         * This channel must exist before the foreground notification is posted, because
         * buildForegroundNotification does not create it.
         */
        val channel = NotificationChannel("foreground_service_notification_channel", name, importance)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.createNotificationChannel(channel)
    }

    /**
     * Creates a foreground builder with the foreground service notification channel ID.
     */
    private fun createForegroundBuilder(context: Context): Notification.Builder {
        // The channel-ID constructor requires API 26 or later.
        return Notification.Builder(context, "foreground_service_notification_channel")
    }

    /**
     * Builds the foreground service notification.
     * Sets notification ID to 100.
     * @return A custom data class containing the notification ID and notification object.
     */
    fun buildForegroundNotification(context: Context): NotificationHelper.NotificationData {
        val notificationId = 100
        val contentTitle = getStrings().localize(TextKey.FOREGROUND_SERVICE_NOTIFICATION_TITLE)
        val logLaunchKeyStr = "UNForegroundServiceNotification"

        val notificationIntent = createLaunchIntent(
            context,
            Pair("LAUNCH_FROM_NOTIFICATION_KEY", logLaunchKeyStr)
        )

        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES

        // Unlike buildNotification, this sets no BigTextStyle or only-alert-once flag, and it has
        // no content text.
        val builder = createForegroundBuilder(context)
            .setContentTitle(contentTitle)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(if (isDarkTheme) Color.parseColor("#ffffff") else Color.parseColor("#797979"))
            .setContentIntent(pendingIntent)

        var notification = builder.build()

        return NotificationHelper.NotificationData(notificationId, notification)
    }

    /**
     * Determines the refusal text based on a [ScenarioType] and a [PluginType].
     * @param failedScenario The scenario type that failed to activate.
     * @param responsible The plugin type responsible for the failed scenario.
     * @return A string message explaining why the scenario failed, or null if no message is applicable.
     */
    fun getScenarioRefusalText(failedScenario: ScenarioType, responsible: PluginType): String? {
        val strings = getStrings()
        // Only these four scenario and plugin pairs have a message. Any other combination returns
        // null.
        return when {
            failedScenario == ScenarioType.MUSIC
                    && responsible == PluginType.CALENDAR -> {
                strings.localize(TextKey.SCENARIO_REFUSAL_NOTIFICATION_MUSIC_ON_CALENDAR)
            }

            failedScenario == ScenarioType.MUSIC
                    && responsible == PluginType.SPEECH_DETECTION -> {
                strings.localize(TextKey.SCENARIO_REFUSAL_NOTIFICATION_MUSIC_ON_SPEECH)
            }

            failedScenario == ScenarioType.OS_NOTIFICATION
                    && responsible == PluginType.CALENDAR -> {
                strings.localize(TextKey.SCENARIO_REFUSAL_NOTIFICATION_OSNOTIFY_ON_CALENDAR)
            }

            failedScenario == ScenarioType.OS_NOTIFICATION
                    && responsible == PluginType.SPEECH_DETECTION -> {
                strings.localize(TextKey.SCENARIO_REFUSAL_NOTIFICATION_OSNOTIFY_ON_SPEECH)
            }

            else -> null
        }
    }

    /**
     * Sends a recommendation notification to the user.
     * Sets notification ID to 400.
     * @param context The Context in which the notification is to be shown.
     * @param contentText The text content of the notification.
     */
    fun showRecommendationNotification(context: Context, contentText: String) {
        val notificationId = 400
        val logLaunchKeyStr = "UNCancelDescriptionNotification"

        // The channel is recreated on every call. Repeats are harmless, and a changed localized
        // name is applied.
        createRecommendationChannel(context)

        val notification = buildNotification(
            "recommendation_notification_channel_name",
            context,
            contentTitle = null,
            contentText,
            logLaunchKeyStr
        )

        // On Android 13+, nothing is shown unless notifications are permitted for the app.
        NotificationManagerCompat.from(context)
            .notify(notificationId, notification)
    }

    /**
     * Sends a notification to inform the user about a new feature.
     * Sets notification ID to 500.
     * @param context The Context in which the notification is to be shown.
     * @param contentTitle The title of the notification.
     * @param contentText The text content of the notification.
     */
    fun showNewFeatureNotification(context: Context, contentTitle: String, contentText: String) {
        val notificationId = 500
        val logLaunchKeyStr = "UNNewFeatureNotification"

        // Uses the same channel as the recommendation notification but a different ID, so both can
        // be visible at once.
        createRecommendationChannel(context)

        val notification = buildNotification(
            "recommendation_notification_channel_name",
            context,
            contentTitle,
            contentText,
            logLaunchKeyStr
        )

        NotificationManagerCompat.from(context)
            .notify(notificationId, notification)
    }

    /**
     * Sends an information notification to the user.
     * Sets notification ID to 200.
     * @param context The Context in which the notification is to be shown.
     * @param contentText The text content of the notification.
     */
    fun showInformationNotification(context: Context, contentText: String) {
        val notificationId = 200
        val logLaunchKeyStr = "UNPlayRefusalNotification"

        createInformationChannel(context)

        val notification = buildNotification(
            "information_notification_channel",
            context,
            contentTitle = null,
            contentText,
            logLaunchKeyStr
        )

        NotificationManagerCompat.from(context)
            .notify(notificationId, notification)
    }

    /**
     * Cancels the information notification with ID 200.
     * @param context The Context in which the notification is to be canceled.
     */
    fun cancelInformationNotification(context: Context) {
        // Cancels only ID 200, the ID posted by showInformationNotification.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancel(200)
    }

}
