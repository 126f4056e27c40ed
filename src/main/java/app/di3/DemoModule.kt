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
import plugin.StatusPlugin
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
     * Every provider here returns a StatusPlugin built with status flags from a new
     * FeatureFlagsFactory; only the second argument differs.
     */
    fun provideDemoEngine(
    ): StatusPlugin {
        return ActivityStatusPlugin(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            commonFlags = FeatureFlagsFactory().commonFlags()
        )
    }

    /**
     * Unlike ActivityStatusPlugin, this one also reads from the injected ActivityTracker.
     */
    fun provideDemoActivity(
        activityRepo: ActivityTracker
    ): StatusPlugin {
        return ActivityStatusTracker(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            activityRepo = activityRepo
        )
    }

    fun provideHeartDemo(
    ): StatusPlugin {
        // Takes user status flags as its second set.
        return BluetoothUserStatus(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            userStatusFlags = FeatureFlagsFactory().userStatusFlags()
        )
    }

    fun provideSoundDemo(
    ): StatusPlugin {
        // Takes calendar flags as its second set.
        return CalendarEventMonitor(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            calendarFlags = FeatureFlagsFactory().calendarFlags()
        )
    }

    fun provideArDemo(
    ): StatusPlugin {
        return StateStatusPlugin(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            commonFlags = FeatureFlagsFactory().commonFlags()
        )
    }

    fun provideFeedbackDemo(
    ): StatusPlugin {
        return BusyStatusPlugin(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            commonFlags = FeatureFlagsFactory().commonFlags()
        )
    }

    fun provideGuidanceDemo(
    ): StatusPlugin {
        return ConnectionStatusPlugin(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            commonFlags = FeatureFlagsFactory().commonFlags()
        )
    }

    /**
     * Depends on the MultiPointConnection, so it resolves after the multipoint provider.
     */
    fun provideMultiPointDemo(
        multiPointRepo: MultiPointConnection
    ): StatusPlugin {
        return MultiPointStatusPlugin(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            multiPointRepo = multiPointRepo
        )
    }

    fun provideTouchDemo(
    ): StatusPlugin {
        // Headphone flags, not common flags, are the second set here.
        return ScenarioEventsPlugin(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            headphoneFlags = FeatureFlagsFactory().headphoneFlags()
        )
    }

    fun provideLedDemo(
    ): StatusPlugin {
        // Scenario flags are the second set here.
        return LedDemoPlugin(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            scenarioFlags = FeatureFlagsFactory().scenarioFlags()
        )
    }

    fun provideSensorDemo(
    ): StatusPlugin {
        return SpeechDetectionStatusPlugin(
            featureFlags = FeatureFlagsFactory().statusFlags(),
            commonFlags = FeatureFlagsFactory().commonFlags()
        )
    }

    fun provideBleDemo(
        bleConnectionManager: BleController
    ): StatusPlugin {
        // Status flags are passed under the name licenseFlags here, and the BleController is
        // injected.
        return ConnectionStatusController(
            licenseFlags = FeatureFlagsFactory().statusFlags(),
            bleConnectionManager = bleConnectionManager
        )
    }
}
