/*
 * Offers a runtime instance check and a factory that packs three type arguments into a TypeInfo.
 */
package app.reflect

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

fun Any.isInstanceOf(type: KClass<*>): Boolean {
    // The check uses the Java class's isInstance, so subclasses and implementers also match.
    return type.java.isInstance(this)
}

fun createTypeInfo(reifiedType: Type, kClass: KClass<*>, kType: KType?): TypeInfo {
    val typeInfo = TypeInfo(
        type = kClass,
        reifiedType = reifiedType,
        kotlinType = kType,
    )
    return typeInfo
}
