/*
 * Runs app startup as an androidx.startup Initializer with no dependencies: create forwards to
 * initializeApp, which loads device info, installs logging, hands encrypted settings to
 * StorageAccess, sets up analytics, watches for supported Bluetooth devices, starts crash
 * reporting and the user log store, then starts Koin and runs upgrade checks and scenario
 * migration. The context is kept in appContext so that the device callback can later start
 * SoundKnockService with the connected device's A2DP address.
 */
package jp.co.draratro.hes.knock.initializer

import android.content.Context

import androidx.startup.Initializer

import app.analytics.AnalyticsLogger
import app.audiofocus.AudioFocusController
import app.bluetooth.autoplay.AutoplayDeviceChecker
import app.bluetooth.autoplay.DeviceCallback
import app.config.builder.KoinSetup
import app.di4.DependencyProvider
import app.geofence.MyPlaceGeofenceController
import app.handler.EmptyHandler
import app.log.AnalyticsLogListener
import app.log.CrashlyticsLogger
import app.log.Logger
import app.log.TimberLogDestination
import app.notify.AppNotifier
import app.storage.EncryptedStorage
import app.storage.PreferenceKey
import app.storage.StorageAccess
import userlog.UserLogManager
import app.userlog2.UserLogRepositoryImpl
import app.userlog.UserLogStoreProvider

import component.ComponentUtil

import datetime2.DateTimeUtils

import jp.co.draratro.hes.knock.service.SoundKnockService

import launch.LaunchStatusManager

import migration.ScenarioMigrator

import country.CountrySelector

import app.info.DeviceInfo

import developer.DeveloperOptions

import speech.GoogleTtsEngine

import weather.config.WeatherServiceConfig

/**
 * Manages application initialization tasks:
 */
class AppInitializer : Initializer<Unit> {
    private val deviceListener = object : DeviceCallback {
        override fun onDeviceSupported(a2dpAddress: String) {
            Logger.debug("SupportedDevice is connected")
            startKnockService(a2dpAddress)
        }
    }
    private var deviceMonitor: AutoplayDeviceChecker? = null
    private var appContext: Context? = null

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf()

    fun initializeApp(context: Context) {
        DeviceInfo.load(context)
        // Stored before the device monitor starts, because the device callback reads appContext
        // when it starts the service.
        appContext = context
        initLogging(context)
        // logSettings must run before initUserSession, because it is the call that gives
        // EncryptedStorage to StorageAccess, which initUserSession then reads.
        logSettings(context)
        initUserSession(context)
        startDeviceMonitor(context)
        initTracking()
        initScheduler()

        val bleManager = ComponentUtil.unwrap(context.applicationContext, DependencyProvider::class.java).getBleConnectionManager()
        val ttsEngine = GoogleTtsEngine(context.applicationContext)
        val audioFocusController = AudioFocusController(context.applicationContext)
        val notifyManager = AppNotifier(context.applicationContext)
        val weatherDefaultHandler = EmptyHandler()
        val weatherServiceConfig = WeatherServiceConfig()
        val locationManager = MyPlaceGeofenceController(context.applicationContext)
        KoinSetup.startKoin(bleManager, ttsEngine, audioFocusController, notifyManager, weatherDefaultHandler, weatherServiceConfig, locationManager)
        LaunchStatusManager().checkUpgrade(20300)
        ScenarioMigrator.migrate()
    }

    /**
     * Starts monitoring for supported devices if location services are enabled
     */
    private fun startDeviceMonitor(context: Context) {
        // When this developer flag is off, no monitor is created and deviceListener is not
        // registered here.
        if (DeveloperOptions().isLocationSettingsEnabled()) {
            deviceMonitor = AutoplayDeviceChecker(context, deviceListener)
            deviceMonitor?.checkConnectedDevice()
        }
    }

    private fun initTracking() {
        CrashlyticsLogger.initialize()
    }

    private fun initLogging(context: Context) {
        // Adds the destination to Logger only after install has run on it.
        Logger += TimberLogDestination().apply {
            install(context, isDebug = false, isRelease = false)
        }
    }

    private fun initUserSession(context: Context) {
        // Logging is treated as disabled when the key was never stored, because the default passed
        // here is true.
        val disableLogging = StorageAccess.getBoolean(PreferenceKey.DisableLogging.keyName, true)
        AnalyticsLogger.init(context, disableLogging)

        // When no user id is stored, none is set, but the country is set in either case.
        val userId = StorageAccess.getString(PreferenceKey.UserId.keyName, null)
        userId?.let {
            AnalyticsLogger.setUserId(it)
        }
        AnalyticsLogger.setUserCountry(CountrySelector.getCountryCode())
        AnalyticsLogListener.register()
    }

    private fun logSettings(appContext: Context) {
        // The encrypted store is registered with StorageAccess first, then all its entries are
        // read and each key and value is written to the verbose log.
        EncryptedStorage(appContext).also { StorageAccess.setStorage(it) }.getAll().forEach {
            Logger.verbose("[Settings]${it.key}=${it.value}")
        }
    }

    private fun initScheduler() {
        val store = UserLogManager
        store.repository = UserLogRepositoryImpl(UserLogStoreProvider.createStore())
        // Both calls use the repository assigned on the previous line: the first launch is
        // recorded before entries older than the cutoff from elapsedSince are deleted.
        store.repository?.recordFirstLaunch()
        store.repository?.deleteOlderThan(DateTimeUtils.elapsedSince(4320000000L))
    }

    private fun startKnockService(macAddress: String) {
        val context = appContext
        // The location setting is checked again when a device connects, not only at startup; if no
        // context was stored, nothing is started.
        if (context != null && DeveloperOptions().isLocationSettingsEnabled()) {
            SoundKnockService.start(context, macAddress)
        } else {
            Logger.debug("Conditions not met to launch service")
        }
    }

    override fun create(context: Context) = initializeApp(context)
}
