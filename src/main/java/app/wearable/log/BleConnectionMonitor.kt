/*
 * Watches headphone messages from a BleController between start and stop and turns them into
 * analytics events. Status responses and status-change events go through one diff that compares
 * five fields of the new HpOverallStatus with the last one seen. Each changed field is reported
 * through AnalyticsLogger.statusChange. Result messages report their success flag as
 * onEnabledChanged. The last status is kept in lastSetting and reset by stop.
 */
package app.wearable.log

import app.ble3.BleController
import app.ble3.ConnectionListener
import app.ble.command.HeadphoneMessage
import domain.model.HpOverallStatus
import app.log.Logger

class BleConnectionMonitor(private val bleConnectionManager: BleController) : Lifecycle {
    /**
     * This is null before the first status and after stop. A new field value that is not null is
     * then logged with the text "null" as its before value, because toString on a null gives that.
     */
    private var lastSetting: HpOverallStatus? = null

    private val lock = Any()

    private val listener = object : ConnectionListener {
        override fun onCommand(command: HeadphoneMessage) {
            // Holding the lock keeps each diff and its lastSetting update together, so two
            // messages arriving at once cannot both compare against the same old status.
            synchronized(lock) {
                when (command) {
                    is HeadphoneMessage.GetHeadphoneStatusResponse -> logSettingChanges(command.headphoneStatus)

                    is HeadphoneMessage.HeadphoneStatusChangeEvent -> logSettingChanges(command.headphoneStatus)

                    is HeadphoneMessage.Result -> logEnabled(command.success)

                    else -> {

                    }
                }
            }
        }
    }

    private fun logEnabled(success: Boolean) {
        AnalyticsLogger.onEnabledChanged(success)
    }

    private fun logSettingChanges(newSetting: HpOverallStatus) {
        // When the statuses compare equal, nothing is logged. When they differ only in fields
        // outside these five, no event is sent, but lastSetting is still replaced.
        if (lastSetting != newSetting) {
            // 各フィールドが変更されたかどうかをチェック
            if (lastSetting?.multipointSetting != newSetting.multipointSetting) {
                logSettingChange(
                    "multipointSetting",
                    lastSetting?.multipointSetting.toString(),
                    newSetting.multipointSetting.toString()
                )
            }
            if (lastSetting?.isSensorOccupiedByOtherDevice != newSetting.isSensorOccupiedByOtherDevice) {
                logSettingChange(
                    "isSensorOccupiedByOtherDevice",
                    lastSetting?.isSensorOccupiedByOtherDevice.toString(),
                    newSetting.isSensorOccupiedByOtherDevice.toString()
                )
            }
            if (lastSetting?.isANCSOccupiedByOtherDevice != newSetting.isANCSOccupiedByOtherDevice) {
                logSettingChange(
                    "isANCSOccupiedByOtherDevice",
                    lastSetting?.isANCSOccupiedByOtherDevice.toString(),
                    newSetting.isANCSOccupiedByOtherDevice.toString()
                )
            }
            if (lastSetting?.isMediaPlayingFromOtherDevice != newSetting.isMediaPlayingFromOtherDevice) {
                logSettingChange(
                    "isMediaPlayingFromOtherDevice",
                    lastSetting?.isMediaPlayingFromOtherDevice.toString(),
                    newSetting.isMediaPlayingFromOtherDevice.toString()
                )
            }
            if (lastSetting?.isPCConnected != newSetting.isPCConnected) {
                logSettingChange(
                    "isPCConnected",
                    lastSetting?.isPCConnected.toString(),
                    newSetting.isPCConnected.toString()
                )
            }
            // Stored only after all five comparisons, so every before value comes from the
            // previous status.
            lastSetting = newSetting
        }
    }

    private fun logSettingChange(settingName: String, before: String, after: String) {
        AnalyticsLogger.statusChange(settingName, before, after)
    }

    override fun start() {
        Logger.v { "BleConnectionLoggerImpl start" }
        bleConnectionManager.setConnectionListener(listener)
    }

    override fun stop() {
        Logger.v { "BleConnectionLoggerImpl stop" }
        bleConnectionManager.removeConnectionListener(listener)
        lastSetting = null
    }
}
