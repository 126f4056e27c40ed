/*
 * Sends events from native code to the React Native JavaScript layer through the
 * RCTDeviceEventEmitter module. Each method except the calendar-disabled one logs the call, builds
 * a WritableMap of string or boolean fields, and emits it under the caller's event name. When the
 * context is null, the safe calls skip the emit and nothing reports that no event was sent.
 */
package events

import activity.tracking.ActivityType
import app.log.Logger
import app.status.Availability
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

object EventEmitter {

    fun emitActivityStatusEvent(context: ReactApplicationContext?, eventName: String, activity: ActivityType) {
       Logger.d("emitActivityStatusEvent eventName=$eventName activity=$activity")
        val event: WritableMap = Arguments.createMap().apply {
            // Only activity.label goes into the payload; the object's own string form appears only
            // in the log line.
            putString("activityStatus", activity.label)
        }
        // A null context ends the chain here, so the map built above is simply discarded.
        context?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, event)
    }

    fun emitBleEvent(context: ReactApplicationContext?, eventName: String, eventData: String, deviceId: String? = null, deviceName: String? = null, connectionErrorReason: String? = null, communicationErrorReason: String? = null) {
        Logger.d("emitBleEvent eventName=$eventName eventData=$eventData deviceName=$deviceName deviceId=$deviceId connectionErrorReason=$connectionErrorReason, communicationErrorReason=$communicationErrorReason")
        val event: WritableMap = Arguments.createMap().apply {
            // Null optional arguments are handed straight to putString; no key is left out of the
            // map based on its value.
            putString("bleConnectionEvent", eventData)
            putString("bleDeviceName", deviceName)
            putString("bleDeviceId", deviceId)
            putString("connectionErrorReason", connectionErrorReason)
            putString("communicationErrorReason", communicationErrorReason)
        }
        context?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, event)
    }

    fun emitBleDiscoveryEvent(context: ReactApplicationContext?, eventName: String, eventData: String, deviceId: String? = null,
                              autoplayConnectable: String? = null, sensorConnectable: String? = null, scanErrorReason: String? = null) {
        Logger.d("emitBleDiscoveryEvent eventName=$eventName bleStatus=$eventData deviceName=$deviceId")
        val event: WritableMap = Arguments.createMap().apply {
            // eventData becomes the scan status field, while the optional arguments fill the
            // device and connectability fields.
            putString("bleScanEvent", eventData)
            putString("bleDeviceId", deviceId)
            putString("autoplayConnectable", autoplayConnectable)
            putString("sensorConnectable", sensorConnectable)
            putString("scanErrorReason", scanErrorReason)
        }
        context?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, event)
    }

    /**
     * Unlike the other emitters, this method needs a non-null context and sends the boolean itself
     * under a fixed event name, not a map.
     */
    fun emitCalendarDisabledStateChange(reactAppContext: ReactApplicationContext, isCalendarEventDisabled: Boolean) {
        reactAppContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(
            "onCalendarDisabledStateChange",
            isCalendarEventDisabled
        )
    }

    fun emitHomeCalendarEvent(context: ReactApplicationContext?, eventName: String, isEventInProgress: Boolean) {
        Logger.d("emitHomeCalendarEvent eventName=$eventName isEventInProgress=$isEventInProgress")
        // The JS payload has a single key, calendarActive, which carries the in-progress flag.
        val event: WritableMap = Arguments.createMap().apply { putBoolean("calendarActive", isEventInProgress) }
        context?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, event)
    }

    fun emitUserStatusEvent(context: ReactApplicationContext?, eventName: String, userStatus: Availability) {
        Logger.d("emitUserStatusEvent eventName=$eventName userStatus=$userStatus")
        // The JS side receives the value, not the enum name.
        val event: WritableMap = Arguments.createMap().apply {
            putString("userStatus", userStatus.value)
        }
        context?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, event)
    }
}
