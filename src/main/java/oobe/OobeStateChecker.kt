package oobe

import app.settings.OobeCompleteKey
import app.storage.StorageAccess

/**
 * Whether the user has finished the first setup (OOBE).
 */
class OobeStateChecker {
    fun isComplete(): Boolean = StorageAccess.getBoolean(OobeCompleteKey.OobeComplete.keyName, false)
}
