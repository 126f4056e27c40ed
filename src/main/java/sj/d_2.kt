/*
 * Passes a getter, an optional setter and an overridden property into f_2's constructor and keeps
 * all three in private fields. Whether a setter exists is passed on as a Boolean.
 */
package sj

import hj.t0_2
import hj.y0_2

class d_2(
    ownerDescriptor: hj.e_2,
    getterMethod: y0_2,
    setterMethod: y0_2?,
    overriddenProperty: t0_2
    ) : f_2(
    ownerDescriptor,
    ij.g_2.b_5.b(),
    getterMethod.h(),
    getterMethod.getVisibility(),
    setterMethod != null,
    overriddenProperty.getName(),
    getterMethod.getSource(),
    null,
    hj.b_2.a.DECLARATION,
    false,
    null
) {
    private val L: y0_2 = getterMethod

    private val M: y0_2? = setterMethod

    private val N: t0_2 = overriddenProperty
}
