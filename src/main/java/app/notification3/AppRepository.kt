/*
 * Stores and reads app priority change events in the AppNotificationDatabase behind the given
 * driver. The constructor adds enum column adapters for change events and priorities. insert
 * writes one event's four fields, and getAll turns each row back into an AppPriorityChangedEvent
 * through appFactory. Deletes go by app id or clear all events.
 */
package app.notification3

import app.notification2.AppPriorityChangedEvent
import app.notification2.PriorityChange
import app.storage.db.AppNotificationDatabase
import app.storage.db.ChangeEventAdapterHolder
import app.storage.db.PriorityAdapterHolder
import com.squareup.sqldelight.EnumColumnAdapter
import com.squareup.sqldelight.db.SqlDriver

class AppRepository(sqlDriver: SqlDriver) {
    private val database: AppNotificationDatabase
    /**
     * Row mapper for getAll; its parameters must follow the query's column order: app id, app
     * name, change event, then timestamp.
     */
    private val appFactory: (
        String,
        String,
        PriorityChange,
        Long
    ) -> AppPriorityChangedEvent =
        { appId, appName, changeEvent, timestamp -> AppPriorityChangedEvent(appId, appName, changeEvent, timestamp) }

    init {
        database = AppNotificationDatabase(
            sqlDriver,
            changeEventAdapterHolder = ChangeEventAdapterHolder(EnumColumnAdapter()),
            priorityAdapterHolder = PriorityAdapterHolder(EnumColumnAdapter()),
        )
    }

    /**
     * Delete priority change history of an app.
     */
    fun deleteApp(appId: String) {
        database.notificationQueries.deleteByAppId(appId)
    }

    /**
     * Delete all priority change history.
     */
    fun deleteAll() {
        database.notificationQueries.deleteAll()
    }


    fun insert(event: AppPriorityChangedEvent) {
        database.notificationQueries.insertEvent(event.appId, event.appName, event.changeEvent, event.timestamp)
    }

    fun getAll(): List<AppPriorityChangedEvent> {
        return database.notificationQueries.getAll(appFactory)
            .executeAsList()
    }
}
