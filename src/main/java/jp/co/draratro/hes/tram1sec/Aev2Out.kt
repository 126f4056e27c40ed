/*
 * Classifier result: timestamp, predicted class, its score and a score array.
 */
package jp.co.draratro.hes.tram1sec

class Aev2Out (
    var timestamp: Long = 0,
    var predclass: Int = 0,
    var predscore: Float = 0F,
    val mpredscore: FloatArray
)
