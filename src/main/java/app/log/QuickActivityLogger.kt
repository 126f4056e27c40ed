/*
 * Keeps a running activity snapshot that recordState updates and logQuickActivity prints as one
 * debug line, together with the gap since the previous print.
 */
package app.log

object QuickActivityLogger {

    private val activityState = ActivityStatus()
    private var lastTimestamp = 0L

    fun logQuickActivity() {
        log("[QuickActivityLog]") {
            val timestampMillis = kotlinx.datetime.Clock.System.now().toEpochMilliseconds()
            append(" Timestamp = $timestampMillis;")
            append(" FixAct = ${activityState.fixAct};")
            append(" ProcessAct = ${activityState.processAct};")
            append(" RawAct = ${activityState.rawAct};")
            append(" RawLh = ${activityState.rawLh};")
            append(" MagNorm = ${activityState.magNorm};")
            append(" HandAct = ${activityState.handAct};")
            append(" Elapsed = ${elapsedMillis(timestampMillis)};")
        }
    }

    fun recordState(
        fixAct: String? = null,
        processAct: String? = null,
        rawAct: String? = null,
        rawLh: String? = null
    ) {
        // A null argument leaves that field as it is, so fields can be overwritten but never
        // cleared.
        fixAct?.let { activityState.fixAct = it }
        processAct?.let {activityState.processAct = it }
        rawAct?.let { activityState.rawAct = it }
        rawLh?.let { activityState.rawLh = it }
    }

    private fun log(tag: String, section: StringBuilder.() -> Unit = {}) {
        val logBuilder = StringBuilder()
        logBuilder.append(tag)
        section(logBuilder)

        // Drops the final semicolon, so a line ending in "Elapsed = 0;" ends as "Elapsed = 0".
        val message = if (logBuilder.endsWith(';')) {
            logBuilder.toString().dropLast(1)
        } else logBuilder.toString()

        Logger.addLog(message = message, level = LogLevel.Debug)
    }

    private fun elapsedMillis(timestampMillis: Long): Long {
        // The first call reports 0 because no earlier timestamp exists; prints at 1000 and 1600
        // give 0, then 600. Each call stores the new time for the next one.
        return if (lastTimestamp != 0L) {
            timestampMillis - lastTimestamp
        } else {
            0L
        }.also {
            lastTimestamp = timestampMillis
        }
    }
}
