package app.userlog

internal object UserLogStoreProvider {

    /**
     * Creates a UserLog Store to dispatch operations onto the underlying SQLite database
     */
    fun createStore(): UserLogStore {
        // Each call builds a new store with its own driver on userlogs.db.
        return UserLogStore()
    }

}
