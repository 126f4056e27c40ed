/*
 * Builds the scenario plugins, each typed as BasePlugin and built around the
 * BluetoothActionHandler passed in. Two providers add the injected ActivityTracker and one adds
 * the injected MultiPointConnection; the others build their stores through a new
 * FeatureFlagsFactory each call, and MyPlaceMonitor takes its controller from
 * MyPlaceControllerProvider. Each call constructs a new plugin, so a caller wanting one shared
 * instance has to keep the one it gets.
 */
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
     * Pairs the handler with the injected activity tracker; provideActivityTimerEngine takes the
     * same two inputs but builds a RunScenarioPlugin.
     */
    fun provideActivityEngine(
        contentsGenerator: BluetoothActionHandler,
        activityRepo: ActivityTracker
    ): BasePlugin {
        return ActivityScenarioPlugin(
            contentsGenerator = contentsGenerator,
            activityRepo = activityRepo
        )
    }

    /**
     * Builds a DateTimeScenarioPlugin whose settings repository is created here rather than passed
     * in.
     */
    fun provideSoundEngine(
        contentsGenerator: BluetoothActionHandler
    ): BasePlugin {
        // The settings come from a new FeatureFlagsFactory each call, as in the other providers.
        return DateTimeScenarioPlugin(
            contentsGenerator = contentsGenerator,
            settingsRepository = FeatureFlagsFactory().createSettingsRepo()
        )
    }

    /**
     * DemoModeController is the only plugin in this object built from the handler alone.
     */
    fun provideArEngine(
        contentsGenerator: BluetoothActionHandler
    ): BasePlugin {
        return DemoModeController(
            contentsGenerator = contentsGenerator
        )
    }

    /**
     * Same shape as provideSoundEngine: the handler plus a settings repository created here, but
     * the plugin built is HpScenarioPlugin.
     */
    fun provideTimerEngine(
        contentsGenerator: BluetoothActionHandler
    ): BasePlugin {
        return HpScenarioPlugin(
            contentsGenerator = contentsGenerator,
            settingsRepo = FeatureFlagsFactory().createSettingsRepo()
        )
    }

    /**
     * Only the MultiPointConnection is injected; the RenriTroRepo is created through a new
     * FeatureFlagsFactory on each call.
     */
    fun provideMultipointEngine(
        contentsGenerator: BluetoothActionHandler,
        multipointRepo: MultiPointConnection
    ): BasePlugin {
        // MultiPointPlugin also follows the headset status through the RenriTroRepo.
        return MultiPointPlugin(
            contentsGenerator = contentsGenerator,
            multiPointRepo = multipointRepo,
            renriTroRepo = FeatureFlagsFactory().createRenriTroRepo()
        )
    }

    /**
     * The controller comes from MyPlaceControllerProvider rather than a parameter, so the caller
     * cannot supply a different one.
     */
    fun provideRandomEngine(
        contentsGenerator:  BluetoothActionHandler
    ): BasePlugin {
        return MyPlaceMonitor(
            contentsGenerator = contentsGenerator,
            myPlaceController = MyPlaceControllerProvider.getMyPlaceController())
    }

    fun provideActivityTimerEngine(
        contentsGenerator: BluetoothActionHandler,
        activityRepo: ActivityTracker
    ): BasePlugin {
        return RunScenarioPlugin(
            contentsGenerator = contentsGenerator,
            activityRepo = activityRepo
        )
    }

    fun provideHeartEngine(
        contentsGenerator: BluetoothActionHandler
    ): BasePlugin {
        // Each of the three stores comes from its own FeatureFlagsFactory instance.
        return ScenarioController(
            contentsGenerator = contentsGenerator,
            settingsRepo = FeatureFlagsFactory().createSettingsRepo(),
            scenarioStatusRepo = FeatureFlagsFactory().createScenarioHistoryStore(),
            startADayRepo = FeatureFlagsFactory().createScenarioTimeStore()
        )
    }
}
