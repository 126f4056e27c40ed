/*
 * Reads the app's object graph through ComponentUtil.unwrap, casts itself to SoundKnockService and
 * assigns its fields in three steps: the singletons, then the scenario plugins from
 * ContentsModule, then the status plugins from DemoModule. Only after that does it call
 * Service.onCreate. The cast means only a SoundKnockService may extend this class; any other
 * subclass fails with ClassCastException on create.
 */
package jp.co.draratro.hes.knock.service

import android.app.Service
import app.ble3.BleConnectionManager
import app.di3.ContentsModule
import app.di3.DemoModule
import app.di4.AppDependencyProvider
import component.ComponentUtil

/**
 * Fills SoundKnockService's injected fields from the app's object graph before its onCreate goes
 * on. The repositories and the session are the graph's singletons; the plugins are made for each
 * service instance by the app.di3 providers.
 */
abstract class BaseKnockService : Service() {
    override fun onCreate() {
        // The application context is used, not this service, so the lookup resolves to the
        // app-wide AppDependencyProvider graph.
        val graph = ComponentUtil.unwrap(applicationContext, AppDependencyProvider::class.java)
        with(this as SoundKnockService) {
            // The graph returns a wider type, so the cast fails unless the graph really holds a
            // BleConnectionManager.
            bleConnectionManager = graph.getBleConnectionManager() as BleConnectionManager
            activityRepo = graph.getActivityRepo()
            multiPointRepo = graph.getMultiPointRepo()
            autoPlayEngine = graph.getAutoPlayEngine()

            // One contents object from the graph is shared by all eight scenario plugins.
            val contents = graph.getAutoPlayContents()
            hpScenarioPlugin = ContentsModule.provideTimerEngine(contents)
            // The multipoint and activity engines take the repositories assigned just above, so
            // these lines must stay after those assignments.
            multipointScenarioPlugin = ContentsModule.provideMultipointEngine(contents, multiPointRepo)
            activityScenarioPlugin = ContentsModule.provideActivityEngine(contents, activityRepo)
            dateTimeScenarioPlugin = ContentsModule.provideSoundEngine(contents)
            demoModeScenarioPlugin = ContentsModule.provideArEngine(contents)
            startADayScenarioPlugin = ContentsModule.provideHeartEngine(contents)
            runScenarioPlugin = ContentsModule.provideActivityTimerEngine(contents, activityRepo)
            myPlaceScenarioPlugin = ContentsModule.provideRandomEngine(contents)

            // The activity, multipoint and BLE status plugins take the fields set earlier; the
            // rest take no arguments.
            settingsStatusPlugin = DemoModule.provideLedDemo()
            hpWearStatusPlugin = DemoModule.provideGuidanceDemo()
            hpCallStatusPlugin = DemoModule.provideArDemo()
            hpDeviceStatusPlugin = DemoModule.provideFeedbackDemo()
            hpSpeechStatusPlugin = DemoModule.provideSensorDemo()
            activityStatusPlugin = DemoModule.provideDemoActivity(activityRepo)
            calendarStatusPlugin = DemoModule.provideSoundDemo()
            bluetoothConnectionPlugin = DemoModule.provideHeartDemo()
            scenarioEventsPlugin = DemoModule.provideTouchDemo()
            multiPointPlugin = DemoModule.provideMultiPointDemo(multiPointRepo)
            hpA2dpStatusPlugin = DemoModule.provideDemoEngine()
            userInteractionPlugin = DemoModule.provideBleDemo(bleConnectionManager)
        }
        // Service.onCreate runs only once every field is set.
        super.onCreate()
    }
}
