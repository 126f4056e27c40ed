/*
 * Stores Android OS notifications in AndroidNotificationDatabase, with the title, text and style
 * encrypted by the given TextCipher. insert cuts the title and text to 400 characters and encrypts
 * them. The style column goes through styleCodec, which wraps the style JSON in a tagged StyleData
 * envelope and then encrypts it. On read, rowMapper decrypts the title and text while the database
 * adapter decodes the style. Deletes work by id, by package list or on every row.
 */
package app.notification3

import app.log.Logger
import app.notification2.OsNotificationData
import app.notification2.OsNotificationStyle
import app.storage.db.AndroidNotificationDatabase
import app.storage.db.StyleAdapterHolder
import com.squareup.sqldelight.ColumnAdapter
import com.squareup.sqldelight.db.SqlDriver
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class OsNotificationDao(sqlDriver: SqlDriver, private val osNotificationCipher: TextCipher) {
    private val database: AndroidNotificationDatabase
    /**
     * Maps the thirteen query columns, in order, to OsNotificationData. Only the title and text
     * are decrypted here, because the style arrives already decoded by styleCodec.
     */
    private val rowMapper:
            (String,
             Int,
             String,
             String,
             String,
             String,
             String?,
             String?,
             Long,
             Boolean,
             Boolean,
             OsNotificationStyle?,
             String?) -> OsNotificationData =
        { notificationId, androidNotificationId, packageName, appName, contentTitle, contentText, channelId, category, receivedTimestamp, isForeground, isGroupSummary, style, messagingPerson ->
            OsNotificationData(notificationId, androidNotificationId, packageName, appName,
                osNotificationCipher.decrypt(contentTitle), osNotificationCipher.decrypt(contentText), channelId, category, receivedTimestamp, isForeground, isGroupSummary, style, messagingPerson)
        }

    /**
     * Tag that tells decode which concrete style class the inner JSON holds.
     */
    private enum class NotificationStyle {
        Messaging,
        Inbox
    }

    /**
     * Envelope stored, after encryption, in the style column. It holds the tag plus the style's
     * own JSON as a string, so each subclass is parsed by its own serializer.
     */
    @Serializable
    private data class StyleData(val style: NotificationStyle, val encodedData: String)

    private val styleCodec = object : ColumnAdapter<OsNotificationStyle, String> {
        override fun decode(databaseValue: String): OsNotificationStyle {
            val decodedText = osNotificationCipher.decrypt(databaseValue)

            return try {
                val json = Json
                val styleData = json.decodeFromString<StyleData>(decodedText)

                return when (styleData.style) {
                    NotificationStyle.Messaging -> {
                        json.decodeFromString<OsNotificationStyle.MessagingStyle>(styleData.encodedData)
                    }

                    NotificationStyle.Inbox -> {
                        json.decodeFromString<OsNotificationStyle.InboxStyle>(styleData.encodedData)
                    }
                }
            } catch(exception: Exception) {
                Logger.d("Unknown style: $exception")
                // Any failure, such as text that is not a StyleData envelope, becomes an
                // InboxStyle built from the decrypted text, so decoding a stored value does not
                // throw.
                OsNotificationStyle.InboxStyle(decodedText)
            }
        }

        override fun encode(value: OsNotificationStyle): String {
            val json = Json

            // This when has no else branch, so a new OsNotificationStyle subclass will not compile
            // until it gets a branch here.
            val encodedData = when (value) {
                is OsNotificationStyle.MessagingStyle -> {
                    // For example, a MessagingStyle is serialized to JSON and put into
                    // StyleData(Messaging, json). The envelope is then serialized again, so the
                    // inner JSON ends up as an escaped string.
                    val encodedData = json.encodeToString(value)
                    val styleData = StyleData(NotificationStyle.Messaging, encodedData)
                    json.encodeToString(styleData)
                }
                is OsNotificationStyle.InboxStyle -> {
                    val encodedData = json.encodeToString(value)
                    val styleData = StyleData(NotificationStyle.Inbox, encodedData)
                    json.encodeToString(styleData)
                }
            }

            // Encrypted like the title and text, so decode needs the same key.
            return osNotificationCipher.encrypt(encodedData)
        }
    }

    init {
        database = AndroidNotificationDatabase(
            sqlDriver,
            StyleAdapterHolder(styleCodec)
        )
    }

    fun deleteById(id: String) {
        database.androidNotificationQueries.delete(id)
    }

    fun deleteAll() {
        database.androidNotificationQueries.deleteAll()
    }

    fun deleteByPackages(packageNameList: List<String>) {
        database.androidNotificationQueries.deleteByPackages(packageNameList)
    }

    /**
     * Store android os notification data to database.
     */
    fun insert(osNotificationData: OsNotificationData) {
        // A 1000-character title is stored as its first 400 characters, and the rest is lost.
        database.androidNotificationQueries.insert(
            osNotificationData.id,
            osNotificationData.androidNotificationId,
            osNotificationData.packageName,
            osNotificationData.appName,
            osNotificationCipher.encrypt(osNotificationData.contentTitle.take(400)),
            osNotificationCipher.encrypt(osNotificationData.contentText.take(400)),
            osNotificationData.channelId,
            osNotificationData.category,
            osNotificationData.receivedTimestamp,
            osNotificationData.isForeground,
            osNotificationData.isGroupSummary,
            osNotificationData.style,
            osNotificationData.messagingPerson,
        )
    }

    fun getAll(): List<OsNotificationData> {
        return database.androidNotificationQueries.getAll(rowMapper)
            .executeAsList()
    }

    fun getByPackages(packageNameList: List<String>): List<OsNotificationData> {
        return database.androidNotificationQueries.getByPackages(packageNameList, rowMapper)
            .executeAsList()
    }
}
