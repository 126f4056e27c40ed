/*
 * Pairs a callback kind with a follow-up action, which may be null.
 */
package scenario.action

data class ActionCallback(val kind: ActionCallbackKind, val action: Action?)
