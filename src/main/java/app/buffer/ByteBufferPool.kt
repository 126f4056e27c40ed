/*
 * Exposes one package-level buffers value, created once from BUFFER_SIZE and POOL_SIZE.
 */
package app.buffer

import ja.b_2
import ja.g_2
import java.nio.ByteBuffer

private const val BUFFER_SIZE = 2048
private const val POOL_SIZE = 4098

val buffers: g_2<ByteBuffer> =
    b_2(BUFFER_SIZE, POOL_SIZE)
