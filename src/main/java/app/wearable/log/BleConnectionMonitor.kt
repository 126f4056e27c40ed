package app.wearable.log

import app.ble3.BleController
import app.ble3.ConnectionListener
import blecommand.BleCommand
import domain.model.HpOverallStatus
import app.log.Logger

class BleConnectionMonitor(private val bleConnectionManager: BleController) : Lifecycle {
    private var lastSetting: HpOverallStatus? = null

    /**
     * Serializes command callbacks so that reading, comparing and replacing lastSetting cannot
     * interleave between two commands.
     */
    private val lock = Any()

    private val listener = object : ConnectionListener {
        override fun onCommand(command: BleCommand) {
            synchronized(lock) {
                // Both status messages feed the same diff; Result only forwards its success flag,
                // and every other command is ignored.
                when (command) {
                    is BleCommand.GetHeadphoneStatusResponse -> logSettingChanges(command.headphoneStatus)

                    is BleCommand.HeadphoneStatusChangeEvent -> logSettingChanges(command.headphoneStatus)

                    is BleCommand.Result -> logEnabled(command.success)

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
        // Right after start or stop, lastSetting is null, so every field is logged with before
        // "null". For example, pcConnected false is logged as "null" to "false".
        if (lastSetting != newSetting) {
            // 各フィールドが変更されたかどうかをチェック
            if (lastSetting?.multipointSetting != newSetting.multipointSetting) {
                logSettingChange(
                    "multipointSetting",
                    lastSetting?.multipointSetting.toString(),
                    newSetting.multipointSetting.toString()
                )
            }
            if (lastSetting?.sensorOccupiedByOtherDevice != newSetting.sensorOccupiedByOtherDevice) {
                logSettingChange(
                    "isSensorOccupiedByOtherDevice",
                    lastSetting?.sensorOccupiedByOtherDevice.toString(),
                    newSetting.sensorOccupiedByOtherDevice.toString()
                )
            }
            if (lastSetting?.ancsOccupiedByOtherDevice != newSetting.ancsOccupiedByOtherDevice) {
                logSettingChange(
                    "isANCSOccupiedByOtherDevice",
                    lastSetting?.ancsOccupiedByOtherDevice.toString(),
                    newSetting.ancsOccupiedByOtherDevice.toString()
                )
            }
            if (lastSetting?.mediaPlayingFromOtherDevice != newSetting.mediaPlayingFromOtherDevice) {
                logSettingChange(
                    "isMediaPlayingFromOtherDevice",
                    lastSetting?.mediaPlayingFromOtherDevice.toString(),
                    newSetting.mediaPlayingFromOtherDevice.toString()
                )
            }
            if (lastSetting?.pcConnected != newSetting.pcConnected) {
                logSettingChange(
                    "isPCConnected",
                    lastSetting?.pcConnected.toString(),
                    newSetting.pcConnected.toString()
                )
            }
            // Stored only when something differed, so a repeated identical status logs nothing.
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
        // Clearing makes the next session log every field again as changed from "null".
        lastSetting = null
    }
}
