/*
 * Parses a sensor-config notification into a change reason and a map of axis settings per sensor
 * type. Both are kept in fields that loadHeader and loadMap return, and both read null until parse
 * has succeeded.
 */
package headset.sensor

import app.sensor.SensorConfigs
import ble.packet.MessageChecker
import types.ConfigChangeReason
import app.connectivity.SensorType
import mapdata.MapRecordWithHeader
import telemetry.AxisConfig

/**
 * 選択したセンサーの配信.
 */
class AxisConfigMessage(rawData: ByteArray) :
    MapRecordWithHeader(rawData) {
    /** 変更した理由. */
    private var info: ConfigChangeReason? = null

    /** 選択した各センサーの設定を格納するマップ. */
    private var sensorMap: HashMap<SensorType, AxisConfig>? = null

    override fun loadHeader(): ConfigChangeReason? = info

    override fun loadMap(): HashMap<SensorType, AxisConfig>? = sensorMap

    /**
     * Each read of isSuccessful runs parse again and replaces the stored reason and map.
     */
    val isSuccessful: Boolean get() = parse()
    val configChangeReason: ConfigChangeReason? get() = loadHeader()

    /**
     * センサー選択通知を扱う。
     */
    fun parse(): Boolean {
        // 全データがない場合
        if (rawBytes().size < 11) return false

        // データの妥当性確認
        if (!MessageChecker.acceptableHeaderByte(rawBytes())) return false

        // 変更した理由
        val reason = rawBytes()[1]

        // Byte 1 holds the reason code, which SensorConfigs maps to a ConfigChangeReason.
        val newInfo = SensorConfigs.reasonFromByte(reason)

        setInfo(newInfo)

        // Indices 2 through 10 feed the config builder, which is why messages under 11 bytes are
        // rejected.
        val newSensorMap = SensorConfigs
            .buildConfigs(
                rawBytes()[2],
                rawBytes()[3],
                rawBytes()[4],
                rawBytes()[5],
                rawBytes()[6],
                rawBytes()[7],
                rawBytes()[8],
                rawBytes()[9], rawBytes()[10])

        setSensorMap(newSensorMap)

        return true
    }

    fun setInfo(info: ConfigChangeReason?) {
        this.info = info
    }

    fun setSensorMap(sensorMap: HashMap<SensorType, AxisConfig>?) {
        this.sensorMap = sensorMap
    }
}
