package app.notification3

/**
 * Creates [OsNotificationDao] instances; the driver is created lazily.
 */
class DatabaseProvider {
    private val driver by lazy { AndroidNotificationDriverFactory.createDriver() }

    fun createDao(): OsNotificationDao {
        return OsNotificationDao(driver, CipherKeyStore().createCipher())
    }
}
