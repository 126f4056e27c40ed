/*
 * Declares the statements over stored OS notifications: insert, read all or by package, and delete
 * by id, by package or entirely. Each read takes a mapper that receives the thirteen columns in
 * the same order as insert's parameters, and it returns a Query of whatever the mapper builds.
 * Only channelId, category, style and messagingPerson may be null.
 */
package app.storage.db

import app.notification2.OsNotificationStyle
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface AndroidNotificationQueries : Transacter {
    fun deleteAll()

    fun <T : Any> getAll(mapper: (id: String, androidNotificationId: Int, packageName: String, appName: String, contentTitle: String, contentText: String, channelId: String?, category: String?, receivedTimestamp: Long, isForeground: Boolean, isGroupSummary: Boolean, style: OsNotificationStyle?, messagingPerson: String?) -> T): Query<T>

    /**
     * Takes a whole collection of package names rather than a single one.
     */
    fun <T : Any> getByPackages(packageName: Collection<String>, mapper: (id: String, androidNotificationId: Int, packageName: String, appName: String, contentTitle: String, contentText: String, channelId: String?, category: String?, receivedTimestamp: Long, isForeground: Boolean, isGroupSummary: Boolean, style: OsNotificationStyle?, messagingPerson: String?) -> T): Query<T>

    fun delete(id: String)

    /**
     * Like getByPackages, this takes a collection of package names.
     */
    fun deleteByPackages(packageName: Collection<String>)

    fun insert(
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
    )
}
