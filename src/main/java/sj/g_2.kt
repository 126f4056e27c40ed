/*
 * Extends ij.c_2 with one Boolean-returning method, j.
 */
package sj

interface g_2 : ij.c_2 {

    fun j(): Boolean
}
