/*
 * Names the three kinds of library item a MusicItemInfo can carry.
 */
package velmerex

enum class MusicLibraryType(private val label: String) {
    Playlist("Playlist"),
    Album("Album"),
    Track("Track")
}
