package app.storage.db

import app.notification2.OsNotificationStyle
import r8.Query
import r8.Transacter

interface AndroidNotificationQueries : Transacter {
    fun deleteAll()

    /**
     * Mapper parameters follow column order, and insert takes the same thirteen values in the same
     * order.
     */
    fun <T> selectAll(mapper: (id: String, priority: Int, appName: String, title: String, body: String, summary: String, contentDescription: String, tag: String, timestamp: Long, read: Boolean, importantConversation: Boolean, style: OsNotificationStyle, groupKey: String) -> T): Query<T>

    fun <T> selectByIds(id: Collection<String>, mapper: (id: String, priority: Int, appName: String, title: String, body: String, summary: String, contentDescription: String, tag: String, timestamp: Long, read: Boolean, importantConversation: Boolean, style: OsNotificationStyle, groupKey: String) -> T): Query<T>

    fun delete(id: String)

    /**
     * Takes a whole collection, so many rows are removed in one call.
     */
    fun deleteByIds(id: Collection<String>)

    fun insert(
        id: String,
        priority: Int,
        app_name: String,
        title: String,
        body: String,
        summary: String,
        contentDescription: String,
        tag: String,
        timestamp: Long,
        read: Boolean,
        importantConversation: Boolean,
        style: OsNotificationStyle,
        groupKey: String,
    )
}
