/*
 * Gives each headset.sensor message class a second name, used by sensor code in this package.
 */
package sensormessage

// The sensor notifications by their first byte.
typealias Type01Message = headset.sensor.CapabilitiesMessage
typealias TypeE0Message = headset.sensor.DebugLogMessage
typealias Type72Message = headset.sensor.SensorDataMessage
typealias Type11Message = headset.sensor.SensorDataMapMessage
typealias Type10Message = headset.sensor.AxisConfigMessage
typealias Type70Message = headset.sensor.ConfigStateMessage
