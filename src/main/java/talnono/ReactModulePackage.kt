/*
 * Exposes native modules to React Native by implementing ReactPackage. When the host asks this
 * package for modules, createNativeModules builds twenty of them, each bound to the same
 * application context, and returns them in a list. createViewManagers supplies none, so the
 * package adds no native UI components. No state is kept between calls.
 */
package talnono

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

import java.util.Collections

import jp.co.draratro.hes.knock.nativemodule.activity.ActivityStatusModule
import jp.co.draratro.hes.knock.nativemodule.analytics.AnalyticsModule
import jp.co.draratro.hes.knock.nativemodule.bluetooth.BleConnectModule
import jp.co.draratro.hes.knock.nativemodule.calendar.CalendarModule
import jp.co.draratro.hes.knock.nativemodule.demomode.DemoModeModule
import jp.co.draratro.hes.knock.nativemodule.devicechecker.DeviceCheckerModule
import jp.co.draratro.hes.knock.nativemodule.intentsender.IntentSenderModule
import jp.co.draratro.hes.knock.nativemodule.locale.LocaleModule
import jp.co.draratro.hes.knock.nativemodule.logger.LoggerModule
import jp.co.draratro.hes.knock.nativemodule.multipoint.MultiPointModule
import jp.co.draratro.hes.knock.nativemodule.musicplayer.MusicPlayerModule
import jp.co.draratro.hes.knock.nativemodule.myplace.MyPlaceModule
import jp.co.draratro.hes.knock.nativemodule.recommendation.RecommendationModule
import jp.co.draratro.hes.knock.nativemodule.scenarioconfig.ScenarioConfigurationModule
import jp.co.draratro.hes.knock.nativemodule.servicelauncher.ServiceLauncherModule
import jp.co.draratro.hes.knock.nativemodule.startaday.StartADayModule
import jp.co.draratro.hes.knock.nativemodule.userconfig.UserConfigurationModule
import jp.co.draratro.hes.knock.nativemodule.userlog.UserLogModule
import jp.co.draratro.hes.knock.nativemodule.userstatus.UserStatusModule

import unnamed.OsNotificationModule

/**
 * Stateless, so each call's result depends only on the context passed in.
 */
class ReactModulePackage : ReactPackage {

    /**
     * Returns the shared empty list from java.util.Collections, so no view managers are
     * registered.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return Collections.emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        // A new list on every call, so each call also builds new instances of every module.
        val modules: MutableList<NativeModule> = mutableListOf()

        // Modules are built eagerly and in this order, so if one constructor throws, no list is
        // returned at all. Each module needs a distinct name on the React Native side, so adding a
        // module with a name already in use will clash.
        modules.add(BleConnectModule(reactContext))
        modules.add(CalendarModule(reactContext))
        modules.add(UserConfigurationModule(reactContext))
        modules.add(UserStatusModule(reactContext))
        modules.add(ActivityStatusModule(reactContext))
        modules.add(ServiceLauncherModule(reactContext))
        modules.add(MultiPointModule(reactContext))
        modules.add(ScenarioConfigurationModule(reactContext))
        modules.add(IntentSenderModule(reactContext))
        // Unlike its neighbours, this module is imported from the unnamed package rather than the
        // nativemodule packages.
        modules.add(OsNotificationModule(reactContext))
        modules.add(AnalyticsModule(reactContext))
        modules.add(UserLogModule(reactContext))
        modules.add(DemoModeModule(reactContext))
        modules.add(RecommendationModule(reactContext))
        modules.add(LoggerModule(reactContext))
        modules.add(DeviceCheckerModule(reactContext))
        modules.add(StartADayModule(reactContext))
        modules.add(MusicPlayerModule(reactContext))
        modules.add(LocaleModule(reactContext))
        // To register another module, construct it with reactContext and add it here before the
        // list is returned.
        modules.add(MyPlaceModule(reactContext))

        // The caller receives this list itself, not a copy.
        return modules
    }
}
