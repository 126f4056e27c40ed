package message

// The sensor notifications under the names the dispatcher uses.
typealias CapabilitiesMessage = headset.sensor.SensorMessageA
typealias DebugLogMessage = headset.sensor.SensorMessageB
typealias SensorDataMessage = headset.sensor.SensorMessageC
typealias SensorDataMapMessage = headset.sensor.SensorMessageD
typealias AxisConfigMessage = headset.sensor.SensorMessageE
typealias ConfigStateMessage = headset.sensor.SensorMessageF
