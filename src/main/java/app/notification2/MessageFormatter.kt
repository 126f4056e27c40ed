/*
 * Builds the spoken or shown text for an OS notification from its style. Messaging notifications
 * use the latest sender and message, inbox notifications use the latest line, and all others use
 * the title and content text. Display text puts a shorter sender or title, cut to minLines and
 * followed by a delimiter, in front of a body cut to maxLines. Summary text keeps only the body.
 */
package app.notification2

class MessageFormatter {

    private val truncator = TextTruncator()
    private val limits = NotificationLimits()

    /**
     * Each call makes a fresh DelimiterTextFormatter, so no delimiter state is carried from one
     * notification to the next.
     */
    fun formatForDisplay(data: OsNotificationData, formatter: NotificationRuleSet?): String {
        val delimiterFormatter = DelimiterTextFormatter()
        return when (data.style) {
            is OsNotificationStyle.MessagingStyle -> {
                val sender = data.style.latestSender
                when {
                    // When the latest message came from the notification's own messaging person,
                    // nothing is produced.
                    sender == data.messagingPerson -> ""
                    // With no sender there is no prefix, so the result is just the formatted
                    // latest message, cut to maxLines.
                    sender == null -> String.format(
                        "%s",
                        truncator.truncate(
                            delimiterFormatter.format(data.style.latestMessage, formatter),
                            limits.maxLines
                        )
                    )
                    else -> String.format(
                        "%s%s",
                        delimiterFormatter.appendDelimiter(
                            truncator.truncate(
                                delimiterFormatter.format(data.style.latestSender, formatter),
                                limits.minLines
                            )
                        ),
                        truncator.truncate(
                            delimiterFormatter.format(data.style.latestMessage, formatter),
                            limits.maxLines
                        )
                    )
                }
            }
            is OsNotificationStyle.InboxStyle -> String.format(
                "%s",
                truncator.truncate(
                    delimiterFormatter.format(data.style.latestLine, formatter),
                    limits.maxLines
                )
            )
            else -> {
                // The title goes through the delimiter formatter, but the content text only gets
                // the sanitizer rules applied directly. If the rule set is null, the content text
                // is used unchanged.
                String.format(
                    "%s%s",
                    delimiterFormatter.appendDelimiter(
                        truncator.truncate(
                            delimiterFormatter.format(data.contentTitle, formatter),
                            limits.minLines
                        )
                    ),
                    truncator.truncate(
                        data.contentText.let { formatter?.applyRules(it) ?: it },
                        limits.maxLines
                    )
                )
            }
        }
    }

    /**
     * Gives the body text only, with no sender or title prefix, cut to maxLines.
     */
    fun formatForSummary(
        data: OsNotificationData,
        formatter: NotificationRuleSet?
    ): String {
        val text = when (data.style) {
            is OsNotificationStyle.MessagingStyle -> {
                val sender = data.style.latestSender
                when {
                    sender == data.messagingPerson -> ""
                    // A message with no sender is returned without running the sanitizer rules,
                    // unlike the case where a sender is present.
                    sender == null -> data.style.latestMessage
                    else -> data.style.latestMessage.let { formatter?.applyRules(it) ?: it }
                }
            }
            is OsNotificationStyle.InboxStyle ->
                data.style.latestLine.let { formatter?.applyRules(it) ?: it }
            else ->
                data.contentText.let { formatter?.applyRules(it) ?: it }
        }

        // truncate is declared nullable and returns null only for null input, so the fallback
        // keeps the non-null String return type.
        return truncator.truncate(text, limits.maxLines) ?: text
    }
}
