/*
 * Lists supported music apps; fromValue finds one by exact value or returns null.
 */
package app.scenario3

enum class MusicApp(val value: String) {
    Spotify("Spotify"),
    Endel("Endel"),
    Music("Music"),
    QQMusic("QQMusic");

    companion object {
        fun fromValue(value: String) = values().find { it.value == value }
    }
}
