/*
 * Routes log output from two library sinks into the app logger, and each sink filters by its own
 * threshold. enableSensorLibLog hands sensorLogSink to a SensorDevice, turning library logging on
 * or off from a config flag; when logging is on, it also reads the threshold from config. logSink
 * filters by minLevel instead. Both sinks forward a message as tag concatenated directly with msg,
 * with no separator.
 */
package app.ble3

import app.autoplay.AutoPlayService
import app.config.SettingKey
import app.config.builder.FeatureFlagsFactory
import app.sensor.log.LogSink as CoreLogSink
import headset.state.LogLevel as LogType
import app.sensor.log.LogSink
import app.sensor3.SensorDevice
import headset.state.LogLevel as SensorLogType

/**
 * Declaration order sets the comparison order DEBUG < INFO < WARN < ERROR used by both sinks, so a
 * message passes when the threshold is at or below its level.
 */
private enum class LogLevel {
    DEBUG, INFO, WARN, ERROR
}

object Logger {

    private var minLevel: LogLevel = LogLevel.ERROR
    /**
     * Starts equal to minLevel, so only errors reach the app logger from the sensor sink until
     * enableSensorLibLog reads a level from config. The disabled branch leaves it unchanged.
     */
    private var currentLevel: LogLevel = minLevel

    /**
     * Built on first use, which is the first call to isCommLibLogEnabled.
     */
    private val config by lazy { FeatureFlagsFactory().build() }

    private val logSink: CoreLogSink = object: CoreLogSink {
        override fun log(logType: LogType, tag: String, msg: String) {
            // Runs the interface's default log implementation before any filtering.
            super.log(logType, tag, msg)
            when (logType) {
                LogType.D -> {
                    if (minLevel == LogLevel.DEBUG) {
                        app.log.Logger.d(tag + msg)
                    }
                }
                LogType.I -> {
                    if (minLevel <= LogLevel.INFO) {
                        app.log.Logger.i(tag + msg)
                    }
                }
                LogType.W -> {
                    if (minLevel <= LogLevel.WARN) {
                        app.log.Logger.w(tag + msg)
                    }
                }
                LogType.E -> {
                    if (minLevel <= LogLevel.ERROR) {
                        app.log.Logger.e(tag + msg)
                    }
                }
                else -> {
                    // Do nothing
                }
            }
        }
    }

    private val sensorLogSink: LogSink = object: LogSink {
        override fun log(logType: SensorLogType, tag: String, msg: String) {
            super.log(logType, tag, msg)
            when (logType) {
                SensorLogType.D -> {
                    if (currentLevel == LogLevel.DEBUG) {
                        app.log.Logger.d(tag + msg)
                    }
                }
                SensorLogType.I -> {
                    if (currentLevel <= LogLevel.INFO) {
                        app.log.Logger.i(tag + msg)
                    }
                }
                SensorLogType.W -> {
                    if (currentLevel <= LogLevel.WARN) {
                        app.log.Logger.w(tag + msg)
                    }
                }
                SensorLogType.E -> {
                    if (currentLevel <= LogLevel.ERROR) {
                        app.log.Logger.e(tag + msg)
                    }
                }
                else -> {
                    // Do nothing
                }
            }
        }
    }

    private fun isCommLibLogEnabled(): Boolean {
        return config.getBoolean(SettingKey.CommLibLogEnabled, false)
    }

    fun attachAutoPlayService(autoPlayService: AutoPlayService) {
    }

    fun enableSensorLibLog(sensorDevice: SensorDevice) {
        if (isCommLibLogEnabled()) {
            sensorDevice.setLogging(true, sensorLogSink)
            // valueOf needs an exact constant name such as WARN, and any other string throws
            // IllegalArgumentException. A null setting falls back to ERROR.
            currentLevel = LogLevel.valueOf(config.getString(SettingKey.CommLibLogLevel) ?: "ERROR")
            app.log.Logger.d("enableSensorLibLog : $currentLevel")
        } else {
            sensorDevice.setLogging(false, sensorLogSink)
        }
    }
}
