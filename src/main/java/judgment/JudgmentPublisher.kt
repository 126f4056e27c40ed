package judgment

import app.scenario3.ScenarioType
import app.status.Availability

/**
 * Forwards playback refusals to registered observers when a known plugin caused them.
 */
interface JudgmentPublisher {
    fun removeObserver(observer: JudgmentObserver)

    fun notifyRefusal(scenario: ScenarioType, reason : Availability)

    fun addObserver(observer: JudgmentObserver)
}
