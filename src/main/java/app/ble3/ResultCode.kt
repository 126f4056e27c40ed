package app.ble3

/**
 * 결과 코드
 *  * SUCCESS : 성공
 *  * ERROR : 오류
 */
enum class ResultCode(val value: String) {
    SUCCESS("SUCCESS"),
    ERROR("ERROR"),
    /**
     * UNKNOWN is a third code beyond the two listed above.
     */
    UNKNOWN("UNKNOWN");
}
