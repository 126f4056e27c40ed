/*
 * Old scenario labels that ScenarioMapper turns into music presets.
 */
package migration

// 旧バージョン互換用
internal enum class ScenarioName(
    val label: String,
) {
    WEAR_TO_PLAY("WearToPlay"),
    ON_THE_MOVE("OnTheMove"),
    RUNNING("Running"),
}
