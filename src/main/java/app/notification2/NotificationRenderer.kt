/*
 * Formats a notification for display or for a summary by handing it to one MessageFormatter
 * together with the renderer's rule set. The clear and reset methods have empty bodies.
 */
package app.notification2

class NotificationRenderer {
    
    /**
     * Built once per renderer, so the sanitizer rules are loaded when the renderer is created and
     * then reused for every call.
     */
    private var formatter = NotificationRuleSet()
    private val messageFormatter = MessageFormatter()
    
    fun clear() {
    }
    
    fun reset() {
    }
    
    fun formatDisplay(data: OsNotificationData): String {
        return messageFormatter.formatForDisplay(
            data = data,
            formatter = formatter
        )
    }
    
    fun formatSummary(data: OsNotificationData): String {
        return messageFormatter.formatForSummary(
            data = data,
            formatter = formatter
        )
    }
}
