/*
 * A time-signal scenario whose defaults are any area, any time, and the toggle set to FALSE.
 */
package velmerex

import activity.ActivityType
import app.scenario3.ToggleState

object TimeSignalScenario : Scenario(
    ActivityType.TIME_SIGNAL.value,
    TimeSignalScenarioSettings(
        AreaCondition.AlwaysArea,
        TimeCondition.Always,
        ToggleState.FALSE
    )
)
