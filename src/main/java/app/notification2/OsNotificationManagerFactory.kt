/*
 * Assembles the OS notification service. It wraps a new OsNotificationManager, over a fresh
 * DatabaseProvider, together with a text source built from a renderer and a cancel-description
 * provider, in OsNotificationImpl along with the caller's objects.
 */
package app.notification2

import app.ble3.BleController
import app.notification3.DatabaseProvider
import app.mediation.MediationManager
import connection.MultiPointConnection
import interaction.SoundPlayer

object OsNotificationManagerFactory {

    /**
     * Each call builds a new manager, and that manager's init registers it with the demo poster.
     */
    fun createManager(
        lifecycle: MediationManager,
        player: SoundPlayer,
        ble: BleController,
        multiPointConnection: MultiPointConnection,
     ): ServiceLifecycle {
        return OsNotificationImpl(
            lifecycle,
            player,
            OsNotificationManager(ble,DatabaseProvider()),
            PlatformNotificationTextSource(
                NotificationRenderer(),
                CancelDescriptionProvider()
            ),
            multiPointConnection
        )
    }

}
