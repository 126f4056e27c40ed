/*
 * Implements NotificationTextSource purely by delegation. Titles and text come from a
 * NotificationRenderer, and cancel strings come from a CancelDescriptionProvider.
 */
package app.notification2

class PlatformNotificationTextSource(
    private val platformTextGenerator: NotificationRenderer,
    private val cancelDescriptionTextGenerator: CancelDescriptionProvider
) : NotificationTextSource {
    /**
     * Both cancel strings come from the same provider: the description is spoken, the title is
     * shown as a notification.
     */
    override fun getCancelDescription(): String? =
        cancelDescriptionTextGenerator.getUtteranceCancelDescription()
    override fun getCancelTitle(): String? =
        cancelDescriptionTextGenerator.getNotificationCancelDescription()

    /**
     * start clears the renderer, while stop calls reset on it instead.
     */
    override fun start() {
        platformTextGenerator.clear()
    }

    override fun stop() {
        platformTextGenerator.reset()
    }

    /**
     * The title uses the renderer's summary format of the data, while getText uses its display
     * format.
     */
    override fun getTitle(data: OsNotificationData): String {
        return platformTextGenerator.formatSummary(
            data = data
        )
    }

    override fun getText(data: OsNotificationData): String {
        return platformTextGenerator.formatDisplay(
            data = data,
        )
    }
}
