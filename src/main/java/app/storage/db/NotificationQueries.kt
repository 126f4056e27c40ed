package app.storage.db

import app.notification2.PriorityChange
import app.status.Priority
import r8.Query
import r8.Transacter

interface NotificationQueries : Transacter {
    fun deleteAll()

    fun deleteByIds(id: Collection<String>)

    fun insert(
        id: String,
        appId: String,
        title: String,
        read: Boolean,
        priority: Priority,
        timestamp: Long,
        payload: ByteArray,
    )

    /**
     * payload holds raw bytes, and mappers receive the columns in insert's parameter order.
     */
    fun <T> selectAll(mapper: (id: String, appId: String, title: String, read: Boolean, priority: Priority, timestamp: Long, payload: ByteArray) -> T): Query<T>

    fun <T> selectByAppId(
        appId: String,
        mapper: (
            id: String,
            appId: String,
            title: String,
            read: Boolean,
            priority: Priority,
            timestamp: Long,
            payload: ByteArray,
        ) -> T,
    ): Query<T>

    fun <T> selectByPriority(
        priority: Priority,
        mapper: (
            id: String,
            appId: String,
            title: String,
            read: Boolean,
            priority: Priority,
            timestamp: Long,
            payload: ByteArray,
        ) -> T,
    ): Query<T>

    /**
     * title, content and timestamp may be null, so mappers must handle missing values, while
     * change is never null.
     */
    fun <T> selectWithAppInfo(mapper: (title: String?, content: String?, change: PriorityChange, timestamp: Long?) -> T): Query<T>

    /**
     * Mapper arguments are positional and unnamed: a Long, five Strings, then a Long.
     */
    fun <T> selectByTimeRange(
        startTime: Long,
        endTime: Long,
        mapper: (Long, String, String, String, String, String, Long) -> T,
    ): Query<T>

    /**
     * Takes a Long id, while the other calls key rows by a String id.
     */
    fun deleteById(id: Long)

    fun deleteByAppId(appId: String)

    fun updatePriority(
        priority: Priority,
        id: String,
    )

    fun updateRead(
        read: Boolean,
        id: String,
    )

    fun updateByAppId(
        id: Long?,
        appId: String,
        notificationTitle: String,
        notificationContent: String,
        timestamp: Long,
    )

    fun deleteOlderThanTime(timestamp: Long)
}
