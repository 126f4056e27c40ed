package prompt

/**
 * Callers suspend; implementations decide when each prompt counts as finished.
 */
interface PromptInteraction {
    suspend fun accept()

    suspend fun cancel()
}
