/*
 * Picks the greatest Availability by its Comparable ordering, or UNDEFINED for an empty list.
 */
package app.userstatus

import app.status.Availability

object StatusResolver {
    fun resolveGlobalStatus(list: ArrayList<Availability>): Availability =
        list.maxOrNull() ?: Availability.UNDEFINED
}
