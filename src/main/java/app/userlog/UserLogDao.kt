package app.userlog

import app.userlog2.UserLog

/**
 * Storage operations for UserLog entries, independent of the database implementation.
 */
interface UserLogDao {
    /**
     * Insert a new UserLog entry into the database
     */
    fun insert(userLog : UserLog)

    /**
     * Returns a list of all the stored UserLogs
     */
    fun getAll() : List<UserLog>

    /**
     * Delete UserLog entry from the database by id
     */
    fun delete(id: Long)
}
