package app.di3

import activity.tracking.ActivityTracker
import app.config.builder.FeatureFlagsFactory
import app.demo.DemoModeController
import app.scenario4.BasePlugin
import connection.MultiPointConnection
import datetime.DateTimeScenarioPlugin
import headphone.scenario.HpScenarioPlugin
import myplace.MyPlaceMonitor
import myplace2.MyPlaceControllerProvider
import plugin.multipoint.MultiPointPlugin
import plugin2.ActivityScenarioPlugin
import plugin2.RunScenarioPlugin
import scenario.ScenarioController
import scenario5.BluetoothActionHandler

/**
 * 依存性注入モジュール用の object 内に Binding 関数を定義するための object
 */
object ContentsModule {
    /**
     * Every provider here passes the same BluetoothActionHandler as listener and returns the
     * plugin only as BasePlugin.
     */
    fun provideActivityEngine(
        contentsGenerator: BluetoothActionHandler,
        activityRepo: ActivityTracker
    ): BasePlugin {
        return ActivityScenarioPlugin(
            listener = contentsGenerator,
            activityRepo = activityRepo
        )
    }

    fun provideSoundEngine(
        contentsGenerator: BluetoothActionHandler
    ): BasePlugin {
        // Flags come from a new FeatureFlagsFactory each call, as in the other providers.
        return DateTimeScenarioPlugin(
            listener = contentsGenerator,
            featureFlags = FeatureFlagsFactory().scenarioFlags()
        )
    }

    fun provideArEngine(
        contentsGenerator: BluetoothActionHandler
    ): BasePlugin {
        return DemoModeController(
            listener = contentsGenerator
        )
    }

    fun provideTimerEngine(
        contentsGenerator: BluetoothActionHandler
    ): BasePlugin {
        return HpScenarioPlugin(
            listener = contentsGenerator,
            featureFlags = FeatureFlagsFactory().scenarioFlags()
        )
    }

    fun provideMultipointEngine(
        contentsGenerator: BluetoothActionHandler,
        multipointRepo: MultiPointConnection
    ): BasePlugin {
        // MultiPointPlugin takes common flags rather than the scenario flags most other plugins
        // get.
        return MultiPointPlugin(
            listener = contentsGenerator,
            multipointRepo = multipointRepo,
            featureFlags = FeatureFlagsFactory().commonFlags()
        )
    }

    fun provideRandomEngine(
        contentsGenerator:  BluetoothActionHandler
    ): BasePlugin {
        // MyPlaceMonitor gets its controller from the MyPlaceControllerProvider singleton, not
        // from a parameter.
        return MyPlaceMonitor(
            listener = contentsGenerator,
            myPlaceController = MyPlaceControllerProvider.Instance.myPlaceController)
    }

    fun provideActivityTimerEngine(
        contentsGenerator: BluetoothActionHandler,
        activityRepo: ActivityTracker
    ): BasePlugin {
        // Uses the same ActivityTracker as ActivityScenarioPlugin.
        return RunScenarioPlugin(
            listener = contentsGenerator,
            activityRepo = activityRepo
        )
    }

    fun provideHeartEngine(
        contentsGenerator: BluetoothActionHandler
    ): BasePlugin {
        // Each of the three flag sets comes from its own FeatureFlagsFactory instance.
        return ScenarioController(
            listener = contentsGenerator,
            gyroFeatureFlags = FeatureFlagsFactory().scenarioFlags(),
            hpFeatureFlags = FeatureFlagsFactory().headphoneFlags(),
            gestureFeatureFlags = FeatureFlagsFactory().gestureFlags()
        )
    }
}
