/*
 * Builds the status plugins, typed as StatusPlugin, an alias for plugin.BasePlugin and so a
 * different type from the BasePlugin that ContentsModule returns. Each call constructs a new
 * plugin. Nine providers take no parameters and build all their inputs through
 * FeatureFlagsFactory, while three take an injected ActivityTracker, MultiPointConnection or
 * BleController. Five of them pair the user status manager with a RenriTroRepo and differ only in
 * the plugin class they construct.
 */
package app.di3

import activity.tracking.ActivityTracker
import app.activity.ActivityStatusTracker
import app.ble2.ConnectionStatusController
import app.ble3.BleController
import app.config.builder.FeatureFlagsFactory
import app.led.LedDemoPlugin
import app.scenario.plugin.ScenarioEventsPlugin
import app.status2.BluetoothUserStatus
import calendar2.CalendarEventMonitor
import connection.MultiPointConnection
import plugin.BasePlugin as StatusPlugin
import status.multipoint.MultiPointStatusPlugin
import status.plugin.ActivityStatusPlugin
import status.plugin.BusyStatusPlugin
import status.plugin.ConnectionStatusPlugin
import status.plugin.SpeechDetectionStatusPlugin
import status.plugin.StateStatusPlugin

/**
 * 依存性注入モジュール用の object 内に Binding 関数を定義するための object
 */
object DemoModule {



    /**
     * Every provider here returns a StatusPlugin built with the UserStatusManager from a new
     * FeatureFlagsFactory; only the second argument differs.
     */
    fun provideDemoEngine(
    ): StatusPlugin {
        // The second argument is a RenriTroRepo, the same pairing used by provideArDemo,
        // provideFeedbackDemo, provideGuidanceDemo and provideSensorDemo.
        return ActivityStatusPlugin(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            renriTroRepo = FeatureFlagsFactory().createRenriTroRepo()
        )
    }

    /**
     * Uses the injected ActivityTracker, the type that SensorModule.provideActivityRepo returns,
     * so that tracker has to exist before this plugin is built.
     */
    fun provideDemoActivity(
        activityRepo: ActivityTracker
    ): StatusPlugin {
        return ActivityStatusTracker(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            activityRepo = activityRepo
        )
    }

    fun provideHeartDemo(
    ): StatusPlugin {
        // Takes the connection repo as its second argument.
        return BluetoothUserStatus(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            bluetoothConnectionRepo = FeatureFlagsFactory().createConnectionRepo()
        )
    }

    fun provideSoundDemo(
    ): StatusPlugin {
        // Takes the calendar repo as its second argument.
        return CalendarEventMonitor(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            calendarRepo = FeatureFlagsFactory().createCalendarRepository()
        )
    }

    /**
     * Takes the same inputs as provideDemoEngine but constructs a StateStatusPlugin.
     */
    fun provideArDemo(
    ): StatusPlugin {
        return StateStatusPlugin(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            renriTroRepo = FeatureFlagsFactory().createRenriTroRepo()
        )
    }

    /**
     * Takes the same inputs as provideDemoEngine but constructs a BusyStatusPlugin.
     */
    fun provideFeedbackDemo(
    ): StatusPlugin {
        return BusyStatusPlugin(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            renriTroRepo = FeatureFlagsFactory().createRenriTroRepo()
        )
    }

    /**
     * Takes the same inputs as provideDemoEngine but constructs a ConnectionStatusPlugin, which
     * differs from the ConnectionStatusController that provideBleDemo returns.
     */
    fun provideGuidanceDemo(
    ): StatusPlugin {
        return ConnectionStatusPlugin(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            renriTroRepo = FeatureFlagsFactory().createRenriTroRepo()
        )
    }

    /**
     * Uses the injected MultiPointConnection, which SensorModule.provideMultiPointRepo builds from
     * a BleController.
     */
    fun provideMultiPointDemo(
        multiPointRepo: MultiPointConnection
    ): StatusPlugin {
        return MultiPointStatusPlugin(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            multiPointRepo = multiPointRepo
        )
    }

    fun provideTouchDemo(
    ): StatusPlugin {
        // The scenario history, not the headset status, is the second argument here.
        return ScenarioEventsPlugin(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            scenarioStatusRepo = FeatureFlagsFactory().createScenarioHistoryStore()
        )
    }

    fun provideLedDemo(
    ): StatusPlugin {
        // The settings are the second argument here.
        return LedDemoPlugin(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            settingsRepo = FeatureFlagsFactory().createSettingsRepo()
        )
    }

    /**
     * The last of the five RenriTroRepo pairings; it constructs a SpeechDetectionStatusPlugin.
     */
    fun provideSensorDemo(
    ): StatusPlugin {
        return SpeechDetectionStatusPlugin(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            renriTroRepo = FeatureFlagsFactory().createRenriTroRepo()
        )
    }

    fun provideBleDemo(
        bleConnectionManager: BleController
    ): StatusPlugin {
        // The BleController is injected.
        return ConnectionStatusController(
            userStatusManager = FeatureFlagsFactory().createUserStatusManager(),
            bleConnectionManager = bleConnectionManager
        )
    }
}
