/*
 * Origin of an event: requested by the app or by the headset system.
 */
package headset.state

enum class Footer {
    BY_APP_REQUEST,      // アプリの要求によるもの
    BY_HEADSET_SYSTEM    // ヘッドセットシステムによるもの
}
