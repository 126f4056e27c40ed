/*
 * Rewrites text by applying each sanitizer rule in list order, with every rule working on the
 * previous rule's output.
 */
package app.notification2

import app.log.Logger

class NotificationRuleSet {
    private val rules = TextSanitizerRules.getRules()

    fun applyRules(text: String): String {
        Logger.debug("rules = $rules")
        // Each pattern is compiled again on every call.
        return rules.fold(text) { result, rule ->
            Regex(rule.pattern).replace(result, rule.replacement)
        }
    }
}
