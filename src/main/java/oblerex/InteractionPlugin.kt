/*
 * Common contract for plugins that play sounds and react to polarity events.
 */
package oblerex

import domain.model.Polarity

interface InteractionPlugin {
    fun stop()
    fun startInteraction()
    fun cancel()
    fun onInteractionEvent(interactionType: Polarity)
}
