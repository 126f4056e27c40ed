package sensormessage

// The sensor notifications by their first byte.
typealias Type01Message = headset.sensor.SensorMessageA
typealias TypeE0Message = headset.sensor.SensorMessageB
typealias Type72Message = headset.sensor.SensorMessageC
typealias Type11Message = headset.sensor.SensorMessageD
typealias Type10Message = headset.sensor.SensorMessageE
typealias Type70Message = headset.sensor.SensorMessageF
