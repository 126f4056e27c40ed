/*
 * Callback through which a player reports the PlayResult of one playback.
 */
package oblerex

interface PlayResultCallback{
    fun onResult(playResult: PlayResult)
}
