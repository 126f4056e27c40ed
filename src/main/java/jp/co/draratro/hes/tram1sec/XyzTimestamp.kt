package jp.co.draratro.hes.tram1sec

/** One accelerometer sample: its time in milliseconds and the three axes. */
data class XyzTimestamp(val timestamp: Long, val x: Float, val y: Float, val z: Float)
