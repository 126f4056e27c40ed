/*
 * Reads and writes rows of the AndroidNotificationData table through a SQLDelight driver, and
 * turns each row into a caller-chosen type through a mapper lambda. Each read returns a Query that
 * registers in one of two listener lists. Each write runs its SQL and then calls notifyQueries on
 * both lists, so live queries re-run. The style column is stored as text, encoded and decoded by
 * the adapter held on the owning database, and the booleans are stored as 0 or 1.
 */
package notification.db

import app.notification2.OsNotificationStyle
import app.storage.db.AndroidNotificationQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * NotificationDatabaseImpl passes itself as database, which supplies the style adapter and the
 * listener lists that each write notifies.
 */
internal class AndroidNotificationDataQueries(
    private val database: NotificationDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), AndroidNotificationQueries {
    /**
     * Columns are read by position from SELECT *, so indexes 0 to 12 depend on the column order in
     * the CREATE TABLE. The query has no ORDER BY. NOT NULL columns are force-unwrapped with !!,
     * and androidNotificationId comes back as a Long that toInt narrows. Because the query
     * registers in selectAllQueries, every insert or delete here makes it re-run for its
     * listeners.
     */
    override fun <T : Any> getAll(
        mapper: (
            id: String,
            androidNotificationId: Int,
            packageName: String,
            appName: String,
            contentTitle: String,
            contentText: String,
            channelId: String?,
            category: String?,
            receivedTimestamp: Long,
            isForeground: Boolean,
            isGroupSummary: Boolean,
            style: OsNotificationStyle?,
            messagingPerson: String?,
        ) -> T,
    ): Query<T> = Query(-1342521179, selectAllQueries, driver, "AndroidNotificationData.sq", "selectAll", "SELECT * FROM AndroidNotificationData") { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getLong(1)!!.toInt(),
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
            cursor.getString(5)!!,
            cursor.getString(6),
            cursor.getString(7),
            cursor.getLong(8)!!,
            cursor.getLong(9)!! == 1L,
            cursor.getLong(10)!! == 1L,
            cursor.getString(11)?.let { database.androidNotificationDataAdapter.styleAdapter.decode(it) },
            cursor.getString(12)
        )
    }

    /**
     * Maps rows exactly as getAll does, but keeps only rows whose packageName is in the given
     * collection and sorts them newest first by receivedTimestamp. The SQL for this is built in
     * SelectByPackageNameListQuery.
     */
    override fun <T : Any> getByPackages(packageName: Collection<String>, mapper: (
            id: String,
            androidNotificationId: Int,
            packageName: String,
            appName: String,
            contentTitle: String,
            contentText: String,
            channelId: String?,
            category: String?,
            receivedTimestamp: Long,
            isForeground: Boolean,
            isGroupSummary: Boolean,
            style: OsNotificationStyle?,
            messagingPerson: String?,
    ) -> T): Query<T> = SelectByPackageNameListQuery(packageName) { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getLong(1)!!.toInt(),
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
            cursor.getString(5)!!,
            cursor.getString(6),
            cursor.getString(7),
            cursor.getLong(8)!!,
            cursor.getLong(9)!! == 1L,
            cursor.getLong(10)!! == 1L,
            cursor.getString(11)?.let { database.androidNotificationDataAdapter.styleAdapter.decode(it) },
            cursor.getString(12)
        )
    }

    override fun deleteByPackages(packageName: Collection<String>) {
        // SQL cannot bind a whole list to one parameter, so this makes one placeholder per name.
        // For two names, the IN clause gets two placeholders, bound at indexes 1 and 2.
        val packageNameIndexes = createArguments(count = packageName.size)
        // The identifier is null because the SQL text changes with the list size, so the statement
        // is not cached under a fixed id.
        driver.execute(null, """DELETE FROM AndroidNotificationData WHERE packageName IN $packageNameIndexes""", packageName.size) {
            packageName.forEachIndexed { index, name ->
                bindString(index + 1, name)
            }
        }
        // Both read lists are notified, so listeners of getAll and getByPackages both see the
        // removal.
        notifyQueries(372890125) { database.androidNotificationQueries.selectAllQueries + database.androidNotificationQueries.selectByPackageNameQueries }
    }

    override fun delete(id: String) {
        driver.execute(-110722037, """DELETE FROM AndroidNotificationData WHERE id = ?""", 1) {
            bindString(1, id)
        }
        notifyQueries(-110722037) { database.androidNotificationQueries.selectAllQueries + database.androidNotificationQueries.selectByPackageNameQueries }
    }

    override fun deleteAll() {
        driver.execute(14744982, """DELETE FROM AndroidNotificationData""", 0)
        notifyQueries(14744982) { database.androidNotificationQueries.selectAllQueries + database.androidNotificationQueries.selectByPackageNameQueries }
    }

    override fun insert(
        id: String,
        androidNotificationId: Int,
        packageName: String,
        appName: String,
        contentTitle: String,
        contentText: String,
        channelId: String?,
        category: String?,
        receivedTimestamp: Long,
        isForeground: Boolean,
        isGroupSummary: Boolean,
        style: OsNotificationStyle?,
        messagingPerson: String?,
    ) {
        // INSERT OR REPLACE replaces any existing row with the same id, because id is the primary
        // key, so this call also serves as the update path.
        driver.execute(
            -1663176136,
            """INSERT OR REPLACE INTO AndroidNotificationData(
id,
androidNotificationId,
packageName,
appName,
contentTitle,
contentText,
channelId,
category,
receivedTimestamp,
isForeground,
isGroupSummary,
style,
messagingPerson
)
VALUES(?,
?,
?,
?,
?,
?,
?,
?,
?,
?,
?,
?,
?
)""",
            13
        ) {
            bindString(1, id)
            bindLong(2, androidNotificationId.toLong())
            bindString(3, packageName)
            bindString(4, appName)
            bindString(5, contentTitle)
            bindString(6, contentText)
            bindString(7, channelId)
            bindString(8, category)
            bindLong(9, receivedTimestamp)
            // Booleans are bound as 1 or 0 to match the == 1L test in the readers.
            bindLong(10, if (isForeground) {
                1L
            } else {
                0L
            })
            bindLong(11, if (isGroupSummary) {
                1L
            } else {
                0L
            })
            // A null style binds NULL. Any other style is stored as the adapter's encoded text and
            // decoded again on read.
            bindString(12, style?.let { database.androidNotificationDataAdapter.styleAdapter.encode(it) })
            bindString(13, messagingPerson)
        }
        notifyQueries(-1663176136) { database.androidNotificationQueries.selectAllQueries + database.androidNotificationQueries.selectByPackageNameQueries }
    }

    /**
     * copyOnWriteList lets listeners be added or removed while notifyQueries iterates over the
     * list.
     */
    internal val selectByPackageNameQueries: MutableList<Query<*>> = copyOnWriteList()
    internal val selectAllQueries: MutableList<Query<*>> = copyOnWriteList()
    /**
     * A Query subclass is used so the IN list can be rebuilt on each execution. Passing
     * selectByPackageNameQueries to the super constructor ties it to write notifications.
     */
    private inner class SelectByPackageNameListQuery<out T: Any>(
        val packageName: Collection<String>,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(selectByPackageNameQueries, mapper) {
        // Runs on the first execution and on each re-run after a notification, using the
        // collection captured at creation. For ["a", "b"], it binds a to index 1 and b to index 2.
        override fun execute(): SqlCursor {
            val packageNameIndexes = createArguments(count = packageName.size)
            return driver.executeQuery(
                null,
                "SELECT * FROM AndroidNotificationData WHERE packageName IN $packageNameIndexes ORDER BY receivedTimestamp DESC",
                packageName.size
            ) {
                packageName.forEachIndexed { index, name ->
                    bindString(index + 1, name)
                }
            }
        }

        override fun toString(): String = "AndroidNotificationData.sq:selectByPackageNameList"
    }
}
