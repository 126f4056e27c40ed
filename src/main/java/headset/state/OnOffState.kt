package headset.state

enum class OnOffState {
    OFF,    // OFF
    ON      // ON
}
