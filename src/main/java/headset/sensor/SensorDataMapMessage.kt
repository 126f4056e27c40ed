/*
 * Parses a notification that carries readings of several sensors at once into a map keyed by
 * sensor type. Byte 1 is the sensor count and bytes 2–5 are the update rate shared by all
 * readings. From byte 6 come the per-sensor blocks, seven bytes each or nine for the compass, and
 * each block starts with its type code. collectSensorTypes gathers the codes, checkLength and
 * checkCount reject size or count mismatches, and only then does parse slice each block into the
 * map that buildEntries returns.
 */
package headset.sensor

import android.util.Log
import app.sensor.SensorConfigs
import app.connectivity.SensorType
import meldazo.AccelerometerPacket
import meldazo.GyroscopePacket
import meldazo.QuaternionPacket
import meldazo.ScaledPacket
import meldazo.MeldaZoParser
import telemetry.SensorData

/**
 * 同時取得された生データ.
 */
class SensorDataMapMessage(rawData: ByteArray) : MeldaZoParser(rawData) {
    /** センサーデータ */
    private val dataByType = HashMap<SensorType, SensorData>()

    override fun buildEntries(): HashMap<SensorType, SensorData> {
        return dataByType
    }

    val isSuccessful: Boolean get() = parse()
    /**
     * Returns a new HashMap copied from entries, so changing it leaves the stored map as it is.
     */
    val map: HashMap<SensorType, SensorData?> get() = HashMap(entries)

    /**
     * センサー選択通知を扱う。
     */
    fun parse(): Boolean {
        // 全データがない場合
        if (rawBytes().size < 7) return false

        // 同時取得数
        val sensorNum = rawBytes()[1].toInt()
        // 更新周期
        val updateRate =
            rawBytes().sliceArray(2..5)
        // 選択されている同時取得センサー
        val sensorTypes: Set<SensorType> =
            collectSensorTypes(sensorNum, rawBytes())
        if (!checkLength(sensorNum, rawBytes(), sensorTypes)) return false
        // The count must equal the number of distinct types found. An unknown code yields an empty
        // set, so the message fails here.
        if (!checkCount(sensorNum, sensorTypes)) return false

        var dataStart = 6
        // Blocks are sliced in the set's iteration order, as sensorsFromFlags builds it, and
        // dataStart moves past each block in turn.
        for (type in sensorTypes) {
            val dataEnd: Int
            val bytes: ByteArray
            // A type without a block layout here returns false, and readings already stored in the
            // map stay there.
            when (type) {
                SensorType.ACC -> {
                    dataEnd = dataStart + 7
                    bytes = rawBytes().sliceArray(dataStart..(dataEnd - 1))
                    val accelerometerData = AccelerometerPacket(bytes, updateRate)
                    buildEntries()[SensorType.ACC] = accelerometerData.reading
                }
                SensorType.GYRO -> {
                    dataEnd = dataStart + 7
                    bytes = rawBytes().sliceArray(dataStart..(dataEnd - 1))
                    val gyroscopeData = GyroscopePacket(bytes, updateRate)
                    buildEntries()[SensorType.GYRO] = gyroscopeData.reading
                }
                SensorType.MAG -> {
                    dataEnd = dataStart + 7
                    bytes = rawBytes().sliceArray(dataStart..(dataEnd - 1))
                    val magnetometerData = ScaledPacket(bytes, updateRate)
                    buildEntries()[SensorType.MAG] = magnetometerData.reading
                }
                SensorType.COMPASS -> {
                    // The compass block is two bytes longer, matching the 9 bytes that checkLength
                    // allows for it.
                    dataEnd = dataStart + 9
                    bytes = rawBytes().sliceArray(dataStart..(dataEnd - 1))
                    val compassData = QuaternionPacket(bytes, updateRate)
                    buildEntries()[SensorType.COMPASS] = compassData.reading
                }
                else -> return false
            }
            dataStart = dataEnd
        }

        return true
    }

    /**
     * 同時取得センサーの選択状態から、[SensorType]の集合を返却する。
     *
     * @param num 同時取得センサー数(サイズ確認用)
     * @param rawData 生データ
     * @return [SensorType]の集合
     */
    private fun collectSensorTypes(num: Int, rawData: ByteArray): Set<SensorType> {
        // Byte 6, the first block's type code, starts the running sum of codes.
        var selectedSensors = rawData[6].toInt()
        if (!isKnownSensorType(selectedSensors)) {
            return LinkedHashSet()
        }
        var cursor = 7
        // Later codes are read every seven bytes, at indices 13, 20 and so on, and added to the
        // sum. An index past the end is only logged.
        for (i in 1 until num) {
            cursor += 7
            when {
                cursor - 1 < rawData.size -> {
                    if (!isKnownSensorType(rawData[cursor - 1].toInt())) {
                        return LinkedHashSet()
                    }
                    selectedSensors += rawData[cursor - 1]
                }
                else -> {
                    val loggerMessage = "Selected sensor and rawData inconsistency. Select Sensors:$num, rawData:${rawData.contentToString()}"
                    Log.d("SensorDataEvent", loggerMessage)
                }
            }

        }
        // SensorConfigs decodes the summed codes, taken as one byte, into the set of types.
        return SensorConfigs.sensorsFromFlags(selectedSensors.toByte())
    }

    /**
     * データ長を確認する。
     * 取得センサー数と、生データの長さから整合性を確認して判断する。
     *
     * @param num 同時取得センサー数
     * @param rawData 生データ
     * @param axisSensorType 同時選択された[SensorType]の集合
     * @return チェックOKならtrue、そうでないならfalse。
     */
    private fun checkLength(num: Int, rawData: ByteArray, axisSensorType: Set<SensorType>): Boolean {
        // ヘッダ領域のチェック。
        // 同時選択されたセンサーに応じて変動するのは、コンパスの有無のみ
        val containsCompass = axisSensorType.contains(SensorType.COMPASS)

        // The message has six header bytes, then seven per sensor, plus two more when a compass is
        // among them. For example, ACC and GYRO need 20 bytes, while ACC and COMPASS need 22.
        var total = 6
        total += if (containsCompass) {
            9 + (num - 1) * 7
        } else {
            num * 7
        }
        // データ長のチェック
        return rawData.size == total
    }

    /**
     * 同時選択数チェックをする。
     * @param num           同時選択数
     * @param axisSensorType [SensorType]の集合
     * @return チェックOKならtrue、そうでないならfalse。
     */
    private fun checkCount(num: Int, axisSensorType: Set<SensorType>): Boolean {
        return axisSensorType.size == num
    }

    /**
     * 知っているセンサータイプか確認する。
     *
     * @param sensorType 確認対象のセンサータイプ
     * @return 含まれるときtrue、そうでないときfalse。
     */
    private fun isKnownSensorType(sensorType: Int): Boolean {
        return SensorType.values().any { it.code == sensorType }
    }

    companion object
}
