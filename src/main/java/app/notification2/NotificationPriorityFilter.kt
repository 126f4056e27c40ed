/*
 * Decides, for one package ID, the notify flag and priority an app record starts with. Both public
 * methods check demo mode first: when the demo setting is on and the package belongs to the demo
 * scenario, that result wins over the platform tables. Otherwise the OS name selects the Android
 * or iOS table. The ID is then compared against that table or against its exported constants.
 * Every lookup is exact and case-sensitive, so a package must match a table entry character for
 * character.
 */
package app.notification2

import app.config.SettingKey
import app.config.SettingsReader
import app.status.Priority
import demo.DemoScenarioExecutor
import app.info.DeviceInfo
import org.koin.core.component.KoinComponent

object NotificationPriorityFilter : KoinComponent {
    /**
     * SettingsReader is resolved from Koin on first access rather than when the object is
     * initialised.
     */
    private val settingsLazy = lazy() {
        getKoin().get<SettingsReader>(SettingsReader::class, null, null)
    }
    private val settings get() = settingsLazy.value

    /**
     * This is a substring test: any OS name containing "Android" selects the Android table, and
     * every other name falls through to the iOS table.
     */
    private fun isAndroidPlatform(): Boolean {
        return DeviceInfo().getOsName().contains("Android")
    }

    /**
     * The setting is read again on every call, with false as the default passed to getBoolean.
     */
    private fun isDemoEnabled(): Boolean {
        return settings.getBoolean(SettingKey.OsNotificationDemoEnabled, false)
    }


    /**
     * Returns false for demo packages while demo mode is on. Otherwise it returns true only when
     * the package is absent from the current platform's table, so any listed ID gives false and an
     * unlisted ID gives true.
     */
    fun shouldNotify(packageName: String): Boolean {
        return if (isDemoEnabled() && DemoScenarioExecutor.getPackageNames().contains(packageName)) {
            false
        } else {
            if (isAndroidPlatform()) {
                !AndroidMessagingAppIds.getPackages().contains(packageName)
            } else {
                !IosMessagingAppIds.getPackages().contains(packageName)
            }
        }
    }

    /**
     * Demo packages get PRIORITY_1 while demo mode is on. Otherwise only the current platform's
     * exported constants are PRIORITY_1, and every other package, listed or not, is PRIORITY_3.
     */
    fun getPriority(packageName: String): Priority {
        if (isDemoEnabled() && DemoScenarioExecutor.getPackageNames()
                .contains(packageName)
        ) return Priority.PRIORITY_1
        // These constants must stay non-private, because Kotlin hides a nested object's private
        // members from the enclosing object.
        val appIds = if (isAndroidPlatform()) {
            listOf(
                AndroidMessagingAppIds.GOOGLE_CALENDAR,
                AndroidMessagingAppIds.MICROSOFT_OUTLOOK
            )
        } else {
            listOf(
                IosMessagingAppIds.GOOGLE_CALENDAR,
                IosMessagingAppIds.APPLE_CALENDAR,
                IosMessagingAppIds.MICROSOFT_OUTLOOK
            )
        }
        // An iOS-only ID such as APPLE_CALENDAR gets PRIORITY_1 on iOS but PRIORITY_3 on Android,
        // because each branch checks only its own list.
        return if (appIds.contains(packageName)) Priority.PRIORITY_1 else Priority.PRIORITY_3
    }

    /**
     * Android package names; the constants that getPriority reads are the only ones without
     * private.
     */
    private object AndroidMessagingAppIds {
        private const val WECHAT = "com.tencent.mm"
        private const val FACEBOOK = "com.facebook.katana"
        private const val MESSENGER = "com.facebook.orca"
        private const val INSTAGRAM = "com.instagram.android"
        private const val WHATSAPP = "com.whatsapp"
        private const val TWITTER = "com.twitter.android"
        private const val SNAPCHAT = "com.snapchat.android"
        private const val LINE = "jp.naver.line.android"
        private const val MICROSOFT_TEAMS = "com.microsoft.teams"
        const val GOOGLE_CALENDAR = "com.google.android.calendar"
        const val MICROSOFT_OUTLOOK = "com.microsoft.office.outlook"
        private const val GMAIL = "com.google.android.gm"
        private const val QQ = "com.tencent.mobileqq"
        private const val TIKTOK = "com.ss.android.ugc.aweme"

        /**
         * Builds a new list of all fourteen IDs, private ones included, on each call; contains()
         * then scans it linearly.
         */
        fun getPackages(): List<String> {
            return listOf(
                WECHAT,
                FACEBOOK,
                MESSENGER,
                INSTAGRAM,
                WHATSAPP,
                TWITTER,
                SNAPCHAT,
                LINE,
                MICROSOFT_TEAMS,
                GOOGLE_CALENDAR,
                MICROSOFT_OUTLOOK,
                GMAIL,
                QQ,
                TIKTOK
            )
        }
    }

    /**
     * iOS bundle IDs; APPLE_CALENDAR has no Android counterpart, which is why the iOS priority
     * list has three entries instead of two.
     */
    private object IosMessagingAppIds {
        private const val WECHAT = "com.tencent.xin"
        private const val IMESSAGE = "com.apple.MobileSMS"
        private const val FACEBOOK = "com.facebook.Facebook"
        private const val MESSENGER = "com.facebook.Messenger"
        private const val INSTAGRAM = "com.burbn.instagram"
        private const val WHATSAPP = "net.whatsapp.WhatsApp"
        private const val TWITTER = "com.atebits.Tweetie2"
        private const val SNAPCHAT = "com.toyopagroup.picaboo"
        private const val LINE = "jp.naver.line"
        private const val MICROSOFT_TEAMS = "com.microsoft.skype.teams"
        const val APPLE_CALENDAR = "com.apple.mobilecal"
        const val GOOGLE_CALENDAR = "com.google.calendar"
        const val MICROSOFT_OUTLOOK = "com.microsoft.Office.Outlook"
        private const val APPLE_MAIL = "com.apple.mobilemail"
        private const val GMAIL = "com.google.Gmail"
        private const val QQ = "com.tencent.mqq"
        private const val TIKTOK = "com.ss.iphone.ugc.Aweme"

        /**
         * Builds a new list of all seventeen IDs on each call.
         */
        fun getPackages(): List<String> {
            return listOf(
                WECHAT,
                IMESSAGE,
                FACEBOOK,
                MESSENGER,
                INSTAGRAM,
                WHATSAPP,
                TWITTER,
                SNAPCHAT,
                LINE,
                MICROSOFT_TEAMS,
                APPLE_CALENDAR,
                GOOGLE_CALENDAR,
                MICROSOFT_OUTLOOK,
                APPLE_MAIL,
                GMAIL,
                QQ,
                TIKTOK
            )
        }
    }
}
