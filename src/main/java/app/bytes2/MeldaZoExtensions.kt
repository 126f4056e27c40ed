package app.bytes2

import sl.j_2

fun j_2.isShort(): Boolean = g < 12

/**
 * Keeps l, i, d and g, and passes 0 for the last three arguments.
 */
fun j_2.copy(): j_2 =
    j_2(
        l,
        i,
        d,
        g,
        0,
        0,
        0,
    )
