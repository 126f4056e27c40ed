/*
 * Reasons a speech engine reports failure through EngineListener.onError.
 */
package speech.engine

enum class EngineError {
    ENGINE_INITIALIZING,
    UNABLE_TO_INITIALIZE_ENGINE,
    PLAY_ERROR,
    UNKNOWN_ERROR
}
