/*
 * Holds a transacter bound to the settings driver and four copy-on-write query lists, named for
 * scenarios, scenario history, triggers and after-call data, all created empty.
 */
package notification.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class ScenarioDatabaseQueries(
    private val database: SettingsDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver) {

    private val scenarioQueries: MutableList<Query<*>> = copyOnWriteList()

    private val scenarioHistoryQueries: MutableList<Query<*>> = copyOnWriteList()

    private val triggerQueries: MutableList<Query<*>> = copyOnWriteList()

    private val afterCallQueries: MutableList<Query<*>> = copyOnWriteList()
}
