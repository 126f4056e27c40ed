/*
 * Models an area condition (always, inside a place or outside a place) as a sealed hierarchy that
 * is serialized to JSON with kotlinx.serialization. Each subtype is written under its SerialName
 * as the type discriminator, so renaming one stops older strings from decoding.
 */
package velmerex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
@SerialName("com.example.contentsgenerator.scenario.setting.AreaCondition")
sealed class AreaCondition (private val value: String) {
    @Serializable
    @SerialName("AreaCondition.Always")
    object AlwaysArea : AreaCondition("Always")

    @Serializable
    @SerialName("AreaCondition.Inside")
    data class InsideArea(val myPlaceId: String) : AreaCondition("Inside")

    @Serializable
    @SerialName("AreaCondition.Outside")
    data class OutsideArea(val myPlaceId: String) : AreaCondition("Outside")

    fun toJsonString(): String {
        /**
         * Encoding through the base type makes the output carry the type discriminator that
         * fromJsonString needs to choose the subtype.
         */
        return Json.encodeToString(this)
    }

    companion object {
        fun fromJsonString(jsonString: String): AreaCondition {
            // Throws SerializationException on malformed JSON or an unknown type name.
            return Json.decodeFromString<AreaCondition>(jsonString)
        }
    }
}
