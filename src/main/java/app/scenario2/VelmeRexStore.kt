/*
 * Reads stored music item info for one preset scenario under a key from MusicInfo.fromVelmeRex. It
 * returns null when nothing is stored, otherwise whatever MusicItemInfo.fromJson yields.
 */
package app.scenario2

import app.storage.StorageAccess
import music.scenario.MusicInfo
import velmerex.MusicItemInfo
import velmerex.MusicPresetScenario

class VelmeRexStore(private val velmeRexId: MusicPresetScenario) {
  fun getVelmeRex(): MusicItemInfo? {
    val name = MusicInfo.fromVelmeRex(velmeRexId).keyName
    val string = StorageAccess.getString(name, null)
    return if (string != null) {
      MusicItemInfo.fromJson(string)
    } else {
      null
    }
  }

}
