/*
 * Loads the mapbufferjni native library once, wrapping the load in a Systrace section and React
 * start and end markers.
 */
package app.readablemap

import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.soloader.SoLoader
import com.facebook.systrace.Systrace

object MapBufferSoLoader {

    @Volatile private var loaded = false

    @JvmStatic
    fun load() {
        if (loaded) return
        // The flag is set before loading, so if loadLibrary throws, later calls return without
        // retrying.
        loaded = true

        Systrace.beginSection(0L, "ReadableMapBufferSoLoader.staticInit::load:mapbufferjni")
        ReactMarker.logMarker(ReactMarkerConstants.LOAD_REACT_NATIVE_MAPBUFFER_SO_FILE_START)
        SoLoader.loadLibrary("mapbufferjni")
        ReactMarker.logMarker(ReactMarkerConstants.LOAD_REACT_NATIVE_MAPBUFFER_SO_FILE_END)
        Systrace.endSection(0L)
    }
}
