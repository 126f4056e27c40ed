/*
 * Old scenario labels whose stored availability choices migrateAvailableTimes converts.
 */
package migration

// 旧バージョン互換用
enum class ScenarioSettingKey(
    val label: String,
) {
    WEAR_TO_PLAY("WearToPlay"),
    ON_THE_MOVE("OnTheMove"),
    TIME_SIGNAL("TimeSignal"),
    RUNNING("Running"),
    ;

    companion object
}
