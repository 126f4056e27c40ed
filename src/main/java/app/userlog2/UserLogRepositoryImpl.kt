/*
 * Stores user logs through the DAO and keeps the first-launch timestamp under a single
 * StorageAccess key.
 */
package app.userlog2

import datetime2.DateTimeUtils
import app.storage.StorageAccess
import app.userlog.UserLogDao

class UserLogRepositoryImpl(
    private val userLogsDao: UserLogDao
) : UserLogRepository {

    companion object {
    }

    /**
     * Wraps the arguments in a UserLog before handing it to the DAO.
     */
    override fun insert(type: LogType, timestamp: Long) {
        val userLog = UserLog(type, timestamp)
        userLogsDao.insert(userLog)
    }

    override fun deleteOlderThan(timestamp: Long) {
        userLogsDao.delete(timestamp)
    }

    override fun getFirstLaunchTimestamp(): Long? {
        return if (StorageAccess.contains("key_first_app_launched_timestamp")) {
            // The 0L default applies only if the key is missing when read after the contains
            // check.
            StorageAccess.getLong("key_first_app_launched_timestamp", 0L)
        } else {
            null
        }
    }

    override fun recordFirstLaunch() {
        // The early return keeps the first recorded time, so later calls never overwrite it.
        if (StorageAccess.contains("key_first_app_launched_timestamp")) {
            return
        }
        val currentTime = DateTimeUtils.currentTimeMillis()
        StorageAccess.putLong("key_first_app_launched_timestamp", currentTime)
    }

    override fun getLogs(): List<UserLog> {
        return userLogsDao.getAll()
    }
}
