/*
 * Sealed root that the audio, command and music action families extend.
 */
package scenario.action

sealed class Action
