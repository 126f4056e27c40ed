/*
 * Converts places between React Native bridge maps and MyPlace objects, using the same six keys in
 * both directions. toMyPlace first requires every key to be present, then reads the values and
 * returns null, after a debug log, if any read throws. toReadableMap writes the fields back,
 * storing placeType as its value string.
 */
package place.bridge

import app.log.LogDestination
import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import myplace2.MyPlace
import myplace2.PlaceType

object MyPlaceMapper {
    fun toMyPlace(readableMap: ReadableMap): MyPlace? {
        // A missing key throws to the caller before the try block, unlike bad values, which yield
        // null.
        val keys: List<String> = listOf("id", "displayName", "latitude", "longitude", "radius", "placeType")
        for (key in keys) {
            if (!readableMap.hasKey(key)) {
                throw IllegalArgumentException("not has $key")
            }
        }
        // NOTE
        // キーは存在するが値なし(null)の場合例外発生

        lateinit var myPlace: MyPlace
        try {
            // The !! turns a present-but-null string into an exception, which the catch maps to a
            // null result.
            val id = readableMap.getString("id")!!
            val displayName = readableMap.getString("displayName")!!
            val latitude = readableMap.getDouble("latitude")
            val longitude = readableMap.getDouble("longitude")
            val radius = readableMap.getDouble("radius")
            val placeType = PlaceType.fromDescription(readableMap.getString("placeType")!!)
            myPlace = MyPlace(
                    id = id,
                    displayName = displayName,
                    latitude = latitude,
                    longitude = longitude,
                    radius = radius,
                    placeType = placeType)
        } catch (e: Exception) {
            val record = LogRecord()
            record.level = LogLevel.Debug
            record.message = "Cannot convert to MyPlace"
            // Logging is skipped when no destination is registered, but null is still returned.
            val destination = LogDestinationRegistry.holder().get() as LogDestination?
            destination?.log(record)
            return null
        }
        return myPlace
    }

    fun toReadableMap(myPlace: MyPlace): ReadableMap {
        val readableMap = WritableNativeMap()
        readableMap.putString("id", myPlace.id)
        readableMap.putString("displayName", myPlace.displayName)
        readableMap.putDouble("latitude", myPlace.latitude)
        readableMap.putDouble("longitude", myPlace.longitude)
        readableMap.putDouble("radius", myPlace.radius)
        // toMyPlace reads this string back through PlaceType.fromDescription.
        readableMap.putString("placeType", myPlace.placeType.value)
        return readableMap
    }
}
