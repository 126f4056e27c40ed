package app.devicestate

/**
 * The config that the headset session's device state is set up with.
 */
class DeviceStateConfig

/**
 * Device state of the headset session: set up with its config when the engine starts, cleared
 * when it stops.
 */
class DeviceStateRepo {
    var config: DeviceStateConfig? = null
        private set

    fun setup(config: DeviceStateConfig) {
        this.config = config
    }

    fun cleanup() {
        config = null
    }
}
