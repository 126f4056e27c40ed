package app.sound

import app.status.Availability
import app.userstatus.UserStatusManager
import plugin.BasePlugin

/**
 * Plugin type SoundStatus: reports NEUTRAL while the service runs, so the user status has a
 * value as soon as the headset session starts.
 */
class SoundPlugin(userStatusManager: UserStatusManager) : BasePlugin(userStatusManager) {

    private val tag = SoundPlugin::class.simpleName!!

    override var status: Availability = Availability.UNDEFINED

    override fun getPluginName(): String = tag

    override fun onStart() {
        updateStatus(Availability.NEUTRAL)
    }

    override fun onStop() {
        status = Availability.UNDEFINED
    }
}
