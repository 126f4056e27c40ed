/*
 * Fixed priority lists: all three levels, levels 1 and 2, and level 1 alone.
 */
package app.mediation

import app.status.Priority

val LIST_ALL: List<Priority> = listOf(Priority.PRIORITY_1, Priority.PRIORITY_2, Priority.PRIORITY_3)
val LIST_P1_P2 = listOf(Priority.PRIORITY_1, Priority.PRIORITY_2)
val LIST_ONLY_P1 = listOf(Priority.PRIORITY_1)
