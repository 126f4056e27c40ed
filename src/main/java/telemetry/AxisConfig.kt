package telemetry

/** The sampling rate and the transmission interval of one sensor, as the sensor takes them. */
data class AxisConfig(private val sampling: Int, private val transmission: Int) {
    constructor(sampling: Byte, transmission: Byte) : this(sampling.toInt() and 0xFF, transmission.toInt() and 0xFF)

    fun value(): Int = sampling

    fun flag(): Int = transmission
}
