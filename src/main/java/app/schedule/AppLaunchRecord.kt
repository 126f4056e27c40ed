/*
 * Defines a launch record with an appName string limited by 1 and 128 and an isDirect flag, plus
 * the inherited localTime; its kind code is 24006.
 */
package app.schedule

import metadata.BooleanRestriction
import metadata.RecordKey
import metadata.StringRestriction

class AppLaunchRecord : IndexRecord<AppLaunchRecord>(
    StringRestriction(Index.AppName, true, null, 1, 128),
    BooleanRestriction(Index.IsDirect, true)
) {
    private enum class Index(override val keyName: String) : RecordKey {
        AppName("appName"), IsDirect("isDirect")
    }

    override fun getKind(): Int = 24006

    /**
     * Both setters return AppLaunchRecord, so setAppName(...).setIsDirect(...) compiles as a
     * chain.
     */
    fun setAppName(appName: String): AppLaunchRecord = setString(Index.AppName.keyName, appName)

    fun setIsDirect(isDirect: Boolean): AppLaunchRecord = setBoolean(Index.IsDirect.keyName, isDirect)
}
