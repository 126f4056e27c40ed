/*
 * Writes tagged key-value debug lines through Logger; logPerformance is logEvent with the fixed
 * "[Performance]" tag.
 */
package app.log

object TagLogger {

    fun logEvent(
        tag: String,
        title: String,
        before: String? = null,
        after: String? = null,
        api: String? = null,
        remarks: String? = null,
        scenario: String? = null
    ) {
        log(tag) {
            append(" Timestamp = ${kotlinx.datetime.Clock.System.now().toEpochMilliseconds()};")
            append(" Title = $title;")
            // Null fields are left out entirely, and API is written last whatever the parameter
            // order; a title alone gives "[T] Timestamp = 123; Title = x".
            before?.let { append(" Before = $it;") }
            after?.let { append(" After = $it;") }
            remarks?.let { append(" Remarks = $it;") }
            scenario?.let { append(" Scenario = $it;") }
            api?.let { append(" API = $it;") }
        }
    }

    private fun log(tag: String, section: StringBuilder.() -> Unit = {}) {
        val logBuilder = StringBuilder()
        logBuilder.append(tag)
        section(logBuilder)

        // Removes only the final semicolon; earlier separators stay.
        val message = if (logBuilder.endsWith(';')) {
            logBuilder.toString().dropLast(1)
        } else logBuilder.toString()

        Logger.addLog(message = message, level = LogLevel.Debug)
    }

    fun logPerformance(
        title: String,
        before: String? = null,
        after: String? = null,
        api: String? = null,
        remarks: String? = null,
        scenario: String? = null
    ) {
        logEvent("[Performance]", title, before, after, api, remarks, scenario)
    }
}
