/*
 * Sealed base type for the optional sound given with each PlaybackCommand to SoundPlayer.
 */
package interaction

sealed class SoundSource
