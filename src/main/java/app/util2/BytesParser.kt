/*
 * Reads the first four bytes as a big-endian Int, and a null array gives 0.
 */
package app.util2

object BytesParser {

    fun bytesToInt(byteArray: ByteArray?): Int {

        if (byteArray == null) {
            return 0
        }

        var returnedInt = 0
        for (index in 0..3) {
            // toUByte stops sign extension, so 0xFF adds 255, not -1.
            returnedInt = returnedInt shl 8 or (byteArray[index].toUByte().toInt())
        }
        return returnedInt

    }

}
