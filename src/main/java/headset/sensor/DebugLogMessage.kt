/*
 * Parses a debug log notification in which byte 1 is the log number, byte 2 is the message length
 * and the bytes after that are the message. The DebugLogData built from them is kept for
 * readEntry.
 */
package headset.sensor

import app.bytes.toInt
import frame.codec.LogEntryBase
import telemetry.DebugLogData

/**
 * デバッグログデータ.
 */
class DebugLogMessage(rawData: ByteArray) : LogEntryBase(rawData) {
    /** デバッグログデータ. */
    private var status: DebugLogData? = null

    /**
     * ログデータを取得する。
     */
    override fun readEntry(): DebugLogData? {
        return status
    }

    val isSuccessful: Boolean get() = parse()
    val debugLogData: DebugLogData? get() = readEntry()

    fun parse(): Boolean {
        // 全データがない場合
        if (rawBytes().isEmpty()) return false
        // ヘッダ部分が揃っていない場合
        if (rawBytes().size < 3) return false

        // ログデータ番号
        val num = rawBytes().sliceArray(1..1)
        // データ長
        val len = rawBytes().sliceArray(2..2)
        // With a length of 5 the message needs at least 8 bytes in total and is sliced from
        // indices 3 to 7. A length of 0 gives an empty message.
        val length = len.toInt()
        // データ長と実データの長さが合わない場合
        if (length < 0 || rawBytes().size < 3 + length) return false
        // ログメッセージ
        val message =
            rawBytes().sliceArray(3..(length + 3 - 1))

        val loggerData: DebugLogData = createLogEntry(num, len, message)

        status = loggerData

        return true
    }

    fun setStatus(status: DebugLogData?) {
        this.status = status
    }
}
