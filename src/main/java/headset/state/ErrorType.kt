/*
 * Error kinds in command exchange: failed send, error response, invalid notify data, timeout.
 */
package headset.state

enum class ErrorType {
    RESPONSE_ERROR,             // レスポンスでエラーを返却された。
    NOTIFY_DATA_INVALID,        // notifyを受け取ったがデータに異常があった。
    COMMAND_SEND_FAILED,        // コマンドの送信に失敗した。
    RESPONSE_TIMEOUT,           // ヘッドセットからのレスポンスがタイムアウトした。
}
