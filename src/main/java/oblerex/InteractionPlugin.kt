package oblerex

import domain.model.Polarity

/**
 * Common contract for plugins built by InteractionPluginFactory. User responses arrive through
 * onInteractionEvent.
 */
interface InteractionPlugin {
    fun stop2()
    fun startInteraction()
    fun cancel()
    fun onInteractionEvent(interactionType: Polarity)
}
