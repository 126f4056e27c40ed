/*
 * Latest activity values printed by QuickActivityLogger; magNorm and handAct stay at their
 * defaults.
 */
package app.log

class ActivityStatus {
    var fixAct: String = "-"
    var processAct: String = "-"
    var rawAct: String = "-"
    var rawLh: String = "0"
    val magNorm: String = "0"
    val handAct: String = "-"
}
