package app.notification2

import app.ble3.BleController
import app.notification3.DatabaseProvider
import app.mediation.Mediator
import connection.MultiPointRepository
import interaction.InteractionHandler

object OsNotificationManagerFactory {

    /**
     * Each call builds a new DatabaseProvider and OsNotificationManager; nothing is cached between
     * calls.
     */
    fun createManager(
        mediator: Mediator,
        interactionHandler: InteractionHandler,
        bleConnectionManager: BleController,
        multiPointRepo: MultiPointRepository,
     ): ServiceLifecycle {
        return OsNotificationImpl(
            mediator,
            interactionHandler,
            OsNotificationManager(bleConnectionManager,DatabaseProvider()),
            PlatformNotificationTextSource(
                NotificationRenderer(),
                CancelDescriptionProvider()
            ),
            multiPointRepo
        )
    }

}
