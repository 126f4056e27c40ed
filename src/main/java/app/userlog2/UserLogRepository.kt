package app.userlog2

/**
 * This covers two things: timestamped log entries, and a single first-launch time that
 * recordFirstLaunch sets once and never overwrites.
 */
interface UserLogRepository {

    /**
     * Stores a new UserLog with the given [type] and [timestamp].
     * For example:
     * - insert(LogType.WEAR_TO_PLAY, 1_000_000)
     *   stores a new UserLog with type=WEAR_TO_PLAY and timestamp=1,000,000.
     */
    fun insert(type: LogType, timestamp: Long)

    /**
     * Deletes the UserLog entries older than the provided [timestamp].
     */
    fun deleteOlderThan(timestamp: Long)

    /**
     * Returns the first launch timestamp of the application if one has been stored;
     * otherwise returns null.
     */
    fun getFirstLaunchTimestamp(): Long?

    /**
     * Returns the stored UserLog entries as a list.
     */
    fun getLogs(): List<UserLog>

    /**
     * Marks the current time as the application's first launch.
     * Subsequent calls are no-ops.
     */
    fun recordFirstLaunch()
}
