/*
 * Label strings of the old availability choices, read during migration.
 */
package migration

// 旧方式で保存されていたユーザの選択値
enum class AvailableTime(
    val label: String,
) {
    ALWAYS("Always"),
    WORK_TIME("WorkTime"),
    PRIVATE_TIME("PrivateTime"),
    NEVER("Never"),
    ;

    companion object
}
