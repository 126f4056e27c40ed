/*
 * Four speech states: normal, plus interaction in full, yes-only and no-only forms.
 */
package domain.model

enum class SpeechState {
    NORMAL,
    INTERACTION,
    INTERACTION_YES_ONLY,
    INTERACTION_NO_ONLY
}
