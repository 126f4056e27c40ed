/*
 * Runs the SQL behind NotificationQueries against three tables: OsNotificationApp,
 * OsNotificationLog and AppPriorityChangedEvent. Reads return SQLDelight Query objects whose
 * mappers turn cursor columns, read by position, into caller types, decoding Priority and
 * PriorityChange through the database adapters. Each Query registers in one of five listener
 * lists. Each write runs its statement through the driver and then calls notifyQueries with the
 * lists whose results it may change, so live queries re-run. Writes to OsNotificationApp also
 * notify the log list, because the log read joins on that table.
 */
package notification.db

import app.notification2.PriorityChange
import app.status.Priority
import app.storage.db.NotificationQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Keeps one listener list per read shape; a write has to name every list whose data it touches, or
 * observers on a list it leaves out keep stale results.
 */
internal class OsNotificationQueries(
  private val database: OsNotificationDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), NotificationQueries {
  /**
   * Queries built by getAll over AppPriorityChangedEvent register here; copyOnWriteList lets
   * notifyQueries iterate while queries add or remove themselves.
   */
  val priorityEventListeners: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds the queries built by getAllApps.
   */
  val appIdListeners: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds SelectLatestLogQuery instances; both log writes and app writes notify it.
   */
  val logQueryListeners: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds SelectAppByIdQuery instances.
   */
  val appQueryListeners: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds SelectAppByPriorityQuery instances.
   */
  val appPriorityListeners: MutableList<Query<*>> = copyOnWriteList()

  // Removes every log entry older than the given timestamp.
  public override fun deleteOlderThan(timestamp: Long) {
    // The comparison is strict: with timestamp 100, a row at 99 is deleted and a row at 100 stays.
    // The leading number is the identifier under which the driver can cache the prepared
    // statement.
    driver.execute(611441819, """DELETE FROM OsNotificationLog WHERE timestamp < ?""", 1) {
          bindLong(1, timestamp)
        }
    notifyQueries(611441819) {
      database.notificationQueries.logQueryListeners
    }
  }

  // Keeps only the newest `limit` log entries.
  public override fun trimLogs(limit: Long) {
    // The subquery picks the ids of the newest limit rows by timestamp and deletes every other
    // row; with 5 rows and limit 2, the three oldest go.
    driver.execute(-1754752202, """DELETE FROM OsNotificationLog WHERE id NOT IN (SELECT id FROM OsNotificationLog ORDER BY timestamp DESC LIMIT ?)""", 1) {
          bindLong(1, limit)
        }
    notifyQueries(-1754752202) {
      database.notificationQueries.logQueryListeners
    }
  }

  /**
   * Cursor columns are taken by index, so the mapper arguments depend on the table's column order;
   * the stored changeEvent text is decoded through the adapter.
   */
  public override fun <T : Any> getAll(mapper: (
    appId: String,
    appName: String,
    changeEvent: PriorityChange,
    timestamp: Long
  ) -> T): Query<T> = Query(1414761428, priorityEventListeners, driver, "OsNotificationApp.sq", "selectAllAppPriorityChangedEvent", "SELECT * FROM AppPriorityChangedEvent") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      database.AppPriorityChangedEventAdapter.changeEventAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(3)!!
    )
  }

  public override fun insertApp(
    appId: String,
    appName: String,
    appIconPath: String?,
    isMuted: Boolean,
    priority: Priority,
    latestReceivedTimestamp: Long,
    collationKey: ByteArray?
  ) {
    // With INSERT OR REPLACE, SQLite deletes any row that conflicts on a unique or primary key and
    // then inserts this one.
    driver.execute(751688136, """
        |INSERT OR REPLACE INTO OsNotificationApp(
        |appId,
        |appName,
        |appIconPath,
        |isMuted,
        |priority,
        |latestReceivedTimestamp,
        |collationKey
        |)
        |VALUES(?,?,?,?,?,?,?)
        """.trimMargin(), 7) {
          bindString(1, appId)
          bindString(2, appName)
          bindString(3, appIconPath)
          // Booleans are stored as 1 or 0; the read mappers treat only 1 as true.
          bindLong(4, if (isMuted) 1L else 0L)
          // Priority is stored as adapter-encoded text, the same encoding used by updatePriority
          // and SelectAppByPriorityQuery, so equality filters match.
          bindString(5, database.OsNotificationAppAdapter.priorityAdapter.encode(priority))
          bindLong(6, latestReceivedTimestamp)
          bindBytes(7, collationKey)
        }
    notifyQueries(751688136) {
      database.notificationQueries.appIdListeners + database.notificationQueries.appQueryListeners +
          database.notificationQueries.appPriorityListeners + database.notificationQueries.logQueryListeners
    }
  }

  public override fun updateSeen(isMuted: Boolean, appId: String) {
    // If no row has this appId nothing changes, but the listeners below are still notified.
    driver.execute(1779841627, """UPDATE OsNotificationApp SET isMuted = ? WHERE appId = ?""", 2) {
          bindLong(1, if (isMuted) 1L else 0L)
          bindString(2, appId)
        }
    notifyQueries(1779841627) {
      database.notificationQueries.appIdListeners + database.notificationQueries.appQueryListeners +
          database.notificationQueries.appPriorityListeners + database.notificationQueries.logQueryListeners
    }
  }

  public override fun insert(
    id: Long?,
    appId: String,
    notificationTitle: String,
    notificationContent: String,
    timestamp: Long
  ) {
    driver.execute(-682104643, """
        |INSERT INTO OsNotificationLog(
        |id,
        |appId,
        |notificationTitle,
        |notificationContent,
        |timestamp
        |)
        |VALUES(?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          // A null id binds SQL NULL.
          bindLong(1, id)
          bindString(2, appId)
          bindString(3, notificationTitle)
          bindString(4, notificationContent)
          bindLong(5, timestamp)
        }
    notifyQueries(-682104643) {
      database.notificationQueries.logQueryListeners
    }
  }

  /**
   * Rows are sorted by the collationKey bytes; in ascending order SQLite puts NULL keys first.
   */
  public override fun <T : Any> getAllApps(mapper: (
    appId: String,
    appName: String,
    appIconPath: String?,
    isMuted: Boolean,
    priority: Priority,
    latestReceivedTimestamp: Long,
    collationKey: ByteArray?
  ) -> T): Query<T> = Query(84016507, appIdListeners, driver, "OsNotificationApp.sq", "selectAllOsNotificationApp", "SELECT * FROM OsNotificationApp ORDER BY collationKey") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!! == 1L,
      database.OsNotificationAppAdapter.priorityAdapter.decode(cursor.getString(4)!!),
      cursor.getLong(5)!!,
      cursor.getBytes(6)
    )
  }

  /**
   * The mapping is the same as in getAllApps, but the query runs through SelectAppByIdQuery and so
   * is refreshed through appQueryListeners.
   */
  public override fun <T : Any> getByAppId(appId: String, mapper: (
    appId: String,
    appName: String,
    appIconPath: String?,
    isMuted: Boolean,
    priority: Priority,
    latestReceivedTimestamp: Long,
    collationKey: ByteArray?
  ) -> T): Query<T> = SelectAppByIdQuery(appId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!! == 1L,
      database.OsNotificationAppAdapter.priorityAdapter.decode(cursor.getString(4)!!),
      cursor.getLong(5)!!,
      cursor.getBytes(6)
    )
  }

  /**
   * Returns log rows joined with their app row, newest first. The timestamp bound is inclusive,
   * and because the join is inner, logs whose appId has no OsNotificationApp row are left out.
   */
  public override fun <T : Any> selectLatest(
    timestamp: Long,
    limit: Long,
    mapper: (
      id: Long?,
      appId: String,
      appName: String,
      appIconPath: String?,
      notificationTitle: String,
      notificationContent: String,
      timestamp: Long
    ) -> T
  ): Query<T> = SelectLatestLogQuery(timestamp, limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!
    )
  }

  /**
   * The changeEvent is encoded to text by the adapter that getAll uses to decode it.
   */
  public override fun insertEvent(
    appId: String,
    appName: String,
    changeEvent: PriorityChange,
    timestamp: Long
  ) {
    driver.execute(-1381040537, """
        |INSERT OR REPLACE INTO AppPriorityChangedEvent(
        |appId,
        |appName,
        |changeEvent,
        |timestamp
        |)
        |VALUES(?,?,?,?)
        """.trimMargin(), 4) {
          bindString(1, appId)
          bindString(2, appName)
          bindString(3, database.AppPriorityChangedEventAdapter.changeEventAdapter.encode(changeEvent))
          bindLong(4, timestamp)
        }
    notifyQueries(-1381040537) {
      database.notificationQueries.priorityEventListeners
    }
  }

  /**
   * Clears only AppPriorityChangedEvent; there are no parameters, so the count is 0 and there is
   * no binder.
   */
  public override fun deleteAll() {
    driver.execute(-73314365, """DELETE FROM AppPriorityChangedEvent""", 0)
    notifyQueries(-73314365) {
      database.notificationQueries.priorityEventListeners
    }
  }

  public override fun updatePriority(priority: Priority, appId: String) {
    driver.execute(-1870340438, """UPDATE OsNotificationApp SET priority = ? WHERE appId = ?""", 2) {
          bindString(1,
              database.OsNotificationAppAdapter.priorityAdapter.encode(priority))
          bindString(2, appId)
        }
    notifyQueries(-1870340438) {
      database.notificationQueries.appIdListeners + database.notificationQueries.appQueryListeners +
          database.notificationQueries.appPriorityListeners + database.notificationQueries.logQueryListeners
    }
  }

  /**
   * Removes the priority-change events for one app; the OsNotificationApp row is not touched.
   */
  public override fun deleteByAppId(appId: String) {
    driver.execute(-113748078, """DELETE FROM AppPriorityChangedEvent WHERE appId = ?""", 1) {
          bindString(1, appId)
        }
    notifyQueries(-113748078) {
      database.notificationQueries.priorityEventListeners
    }
  }

  public override fun deleteByAppIds(appId: Collection<String>) {
    // Builds one placeholder per id; for example, three ids give (?,?,?).
    val appIdIndexes = createArguments(count = appId.size)
    // The identifier is null because the SQL text changes with the id count, so no single cached
    // statement fits. Bind positions start at 1, so the id at index 0 binds to slot 1.
    driver.execute(null, """DELETE FROM OsNotificationApp WHERE appId IN $appIdIndexes""", appId.size) {
          appId.forEachIndexed { index, appId_ ->
              bindString(index + 1, appId_)
          }
        }
    notifyQueries(1339869578) {
      database.notificationQueries.appIdListeners + database.notificationQueries.appQueryListeners +
          database.notificationQueries.appPriorityListeners + database.notificationQueries.logQueryListeners
    }
  }

  /**
   * Uses the same mapping as getAllApps, and the query refreshes through appPriorityListeners.
   */
  public override fun <T : Any> getByPriority(priority: Priority, mapper: (
    appId: String,
    appName: String,
    appIconPath: String?,
    isMuted: Boolean,
    priority: Priority,
    latestReceivedTimestamp: Long,
    collationKey: ByteArray?
  ) -> T): Query<T> = SelectAppByPriorityQuery(priority) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!! == 1L,
      database.OsNotificationAppAdapter.priorityAdapter.decode(cursor.getString(4)!!),
      cursor.getLong(5)!!,
      cursor.getBytes(6)
    )
  }

  /**
   * Re-runs the join every time it is executed, using the bound timestamp and limit. Its toString
   * gives the source file and query label.
   */
  private inner class SelectLatestLogQuery<out T : Any>(
    public val timestamp: Long,
    public val limit: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(logQueryListeners, mapper) {
    /**
     * OsNotificationLog.appId is qualified because both joined tables have an appId column.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1959954963, """
    |SELECT
    |id,
    |OsNotificationLog.appId,
    |appName,
    |appIconPath,
    |notificationTitle,
    |notificationContent,
    |timestamp
    |FROM OsNotificationLog INNER JOIN OsNotificationApp ON OsNotificationLog.appId = OsNotificationApp.appId
    |WHERE timestamp >= ?
    |ORDER BY timestamp DESC LIMIT ?
  """.trimMargin(), 2) {
      bindLong(1, timestamp)
      bindLong(2, limit)
    }

    override fun toString(): String = "OsNotificationApp.sq:selectLatestLog"
  }

  private inner class SelectAppByIdQuery<out T : Any>(
    public val appId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(appQueryListeners, mapper) {
    /**
     * A filter on appId followed by ORDER BY collationKey.
     */
    override fun execute(): SqlCursor = driver.executeQuery(289334109, """SELECT * FROM OsNotificationApp WHERE appId = ? ORDER BY collationKey""", 1) {
      bindString(1, appId)
    }

    override fun toString(): String = "OsNotificationApp.sq:selectOsNotificationAppByAppId"
  }

  private inner class SelectAppByPriorityQuery<out T : Any>(
    public val priority: Priority,
    mapper: (SqlCursor) -> T
  ) : Query<T>(appPriorityListeners, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1535648195, """SELECT * FROM OsNotificationApp WHERE priority = ? ORDER BY collationKey""", 1) {
      // Encodes with the same adapter used on writes so the comparison matches the stored text.
      bindString(1, database.OsNotificationAppAdapter.priorityAdapter.encode(priority))
    }

    override fun toString(): String = "OsNotificationApp.sq:selectOsNotificationAppByPriority"
  }
}
