/*
 * Declares the three mutable settings every scenario's settings share: an area condition mode, a
 * toggle playlist type and a time condition status.
 */
package app.playlist

import app.scenario3.ToggleState
import velmerex.AreaCondition
import velmerex.TimeCondition

interface ScenarioSettingsBase {
    var mode: AreaCondition

    var playlistType: ToggleState

    var currentStatus: TimeCondition
}
