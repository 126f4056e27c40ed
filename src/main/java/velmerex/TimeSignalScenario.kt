package velmerex

import activity.ActivityType
import app.scenario3.ToggleState

/**
 * Matches any area and time by default but starts disabled (toggle FALSE).
 */
internal object TimeSignalScenario : Scenario(
    ActivityType.TIME_SIGNAL.func,
    TimeSignalScenarioSettings(
        AreaCondition.AlwaysArea,
        TimeCondition.Always,
        ToggleState.FALSE
    )
)
