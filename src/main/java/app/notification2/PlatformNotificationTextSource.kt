package app.notification2

class PlatformNotificationTextSource(
    private val platformTextGenerator: NotificationRenderer,
    private val cancelDescriptionTextGenerator: CancelDescriptionProvider
) : NotificationTextSource {
    /**
     * Both cancel strings come from the same provider, and the title uses the utterance variant.
     */
    override val cancelDescription: String
        get() = cancelDescriptionTextGenerator.notificationCancelDescription
    override val cancelTitle: String
        get() = cancelDescriptionTextGenerator.utteranceCancelDescription

    /**
     * Clears the renderer when starting, and stop resets it.
     */
    override fun start() {
        platformTextGenerator.clear()
    }

    override fun stop() {
        platformTextGenerator.reset()
    }

    /**
     * The title is the renderer's summary form, and the text is its display form.
     */
    override fun getTitle(data: OsNotificationData): String {
        return platformTextGenerator.formatSummary(
            notification = data
        )
    }

    override fun getText(data: OsNotificationData): String {
        return platformTextGenerator.formatDisplay(
            notification = data,
        )
    }
}
