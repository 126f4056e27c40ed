/*
 * Describes a read-only map keyed by integers whose values are booleans, ints, doubles, strings or
 * nested maps, iterable as typed entries.
 */
package app.readablemap

interface ReadableMap2 : Iterable<ReadableMap2.MapEntry> {
    enum class ValueType {BOOL, INT, DOUBLE, STRING, MAP}
    /**
     * The range 0 through 0xffff covers every unsigned 16-bit key, 0 to 65535.
     */
    companion object { val keyRange = IntRange(0, 0xffff) }
    fun hasKey(key: Int) : Boolean
    fun getBoolean(key: Int) : Boolean
    fun getInt(key: Int) : Int
    fun getDouble(key: Int) : Double
    fun getString(key: Int) : String
    fun getMap(key: Int) : ReadableMap2

    interface MapEntry {
        val key: Int
        val type: ValueType
        val isBooleanValue: Boolean
        val intValue: Int
        val doubleValue: Double
        val stringValue: String
        val map: ReadableMap2
    }
    val count: Int
}
