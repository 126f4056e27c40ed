/*
 * Decides at startup whether the app is a fresh install, an upgrade or a relaunch, and runs
 * one-time upgrade steps. checkUpgrade first updates the version history in VersionInfoStore. It
 * then compares the last launched version from SettingsRepository with the running one and runs
 * handleUpgrade only for UPGRADED. Finally it stores the new version, so the next launch of the
 * same version counts as a relaunch. Dependencies are injected lazily through Koin.
 */
package launch

import app.log.Logger
import app.playlist2.ScenarioSettingResolver as PlaylistResolver
import app.settings.LaunchSettingKey
import app.storage.StorageAccess
import app.version2.VersionInfo
import app.version2.VersionInfoStore
import connection.ConnectionInfoRepository
import datetime2.DateTimeUtils
import migration.ScenarioMigrator
import velmerex.MusicPresetScenario
import velmerex.ScenarioRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.SettingsRepository

class LaunchStatusManager : KoinComponent {
    companion object {
        /**
         * The new version must exceed the threshold: for 20101, going from 20101 to 20200 is true,
         * but going from 20100 to 20101 is false.
         */
        private fun crossedAbove(newVersion: Int, oldVersion: Int, threshold: Int): Boolean {
            return newVersion > threshold && oldVersion <= threshold
        }

        /**
         * The new version may equal the threshold: for 20000, going from 19999 to 20000 is true,
         * but going from 20000 to 20100 is false.
         */
        private fun reachedThreshold(newVersion: Int, oldVersion: Int, threshold: Int): Boolean {
            return newVersion >= threshold && oldVersion < threshold
        }
    }

    private val versionStore: SettingsRepository by inject()
    private val prefs: ConnectionInfoRepository by inject()
    private val notifier: ScenarioRepository by inject()
    private val versionInfoStore: VersionInfoStore by inject()
    private fun resolveLaunchStatus(oldVersion: Int, newVersion: Int): LaunchStatus =
        if (oldVersion == 0) {
            // No stored version yet; existing stored data means an upgrade from an older install.
            if (prefs.connectionInfo.deviceId != null) {
                Logger.debug("LaunchStatus = Upgraded with Migration")
                LaunchStatus.UPGRADED
            } else {
                LaunchStatus.FIRST_TIME
            }
        } else if (oldVersion < newVersion) {
            LaunchStatus.UPGRADED
        } else {
            LaunchStatus.RELAUNCHED
        }

    private fun handleUpgrade(oldVersion: Int, newVersion: Int) {
        // When an upgrade is detected with oldVersion 0, both thresholds count as crossed for any
        // new version above 20101, so every step here runs.
        if (crossedAbove(newVersion, oldVersion, 20101)) {
            ScenarioMigrator.initDefaultFlags()
        }

        if (reachedThreshold(newVersion, oldVersion, 20000)) {
            // This flag is consumed and cleared by NewFeatureNotifier.notifyNewFeatureIfNeeded.
            StorageAccess.putBoolean(
                LaunchSettingKey.IsNewFeatureNotificationRequired.keyName, true
            )
            with(PlaylistResolver) {
                applyScenarioSetting(MusicPresetScenario.RunningPreset, notifier)
                applyScenarioSetting(MusicPresetScenario.GymPreset, notifier)
            }
        }
    }

    private fun updateVersionIfNeeded(newVersion: Int) {
        val versionInfo = versionInfoStore.load()
        val newVersionInfo = VersionInfo(
            previousVersion = 0,
            currentVersion = newVersion,
            currentVersionFirstLaunchDate = DateTimeUtils.currentTimeMillis()
        )
        Logger.debug("updateVersionIfNeeded:versionInfo = $versionInfo")
        // On the first record previousVersion stays 0. Later the record is rewritten only when the
        // version rises, so currentVersionFirstLaunchDate marks when this version first ran.
        if (versionInfo == null) {
            versionInfoStore.save(newVersionInfo)
            Logger.debug("verInfo was null, new versionInfo = ${versionInfoStore.load()}")
        } else {
            if (versionInfo.currentVersion < newVersion) {
                // For example, with 20100 stored and 20200 running, the saved record has
                // previousVersion 20100, currentVersion 20200 and the current time.
                versionInfoStore.save(newVersionInfo.copy(previousVersion = versionInfo.currentVersion))
            }
        }
    }

    fun checkUpgrade(newVersion: Int) {
        // This runs before the launch status is resolved and independently of it, so the history
        // is kept even on a relaunch.
        updateVersionIfNeeded(newVersion)
        val oldVersion = versionStore.getLastLaunchedVersion()
        Logger
            .debug("checkUpgrade: oldVersion=$oldVersion newVersion=$newVersion")
        val launchStatus = resolveLaunchStatus(oldVersion, newVersion)
        Logger.debug("LaunchStatus = $launchStatus")
        when (launchStatus) {
            LaunchStatus.UPGRADED -> {
                handleUpgrade(oldVersion, newVersion)
            }
            else -> {
            }
        }
        // This is saved last so resolveLaunchStatus sees the previous value. If handleUpgrade
        // throws, the version is not stored and the upgrade steps run again on the next launch.
        versionStore.setLastLaunchedVersion(newVersion)
    }
}
