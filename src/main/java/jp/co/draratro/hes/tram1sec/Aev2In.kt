/*
 * Sample window for the native classifier: a count plus parallel timestamp and axis arrays.
 */
package jp.co.draratro.hes.tram1sec

class Aev2In (
    var nsample: Int = 0,
    val timestamp: LongArray,
    val accdatax: FloatArray,
    val accdatay: FloatArray,
    val accdataz: FloatArray
)
