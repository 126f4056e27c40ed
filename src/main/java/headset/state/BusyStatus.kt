/*
 * Two-valued flag telling whether the device is currently busy.
 */
package headset.state

/**
 * デバイスの処理
 */
enum class BusyStatus {
    NOT_BUSY,
    BUSY
}
