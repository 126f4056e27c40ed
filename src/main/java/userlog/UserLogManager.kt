package userlog

import app.userlog2.UserLogRepository

/**
 * Process-wide home of the user log repository. AppInitializer sets it at start; until then it is
 * null and writers skip the local log.
 */
object UserLogManager {
    @Volatile
    var repository: UserLogRepository? = null
}
