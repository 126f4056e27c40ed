/*
 * Holds a class together with its reflected Java type and an optional Kotlin type.
 */
package app.reflect

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

data class TypeInfo(
    val type: KClass<*>,
    val reifiedType: Type,
    val kotlinType: KType?,
)
