/*
 * Converts area conditions saved in the old serialized form into the current AreaCondition.
 * kotlinx.serialization picks Inside or Outside from the serial name in the JSON. decode then maps
 * Inside to InsideArea and Outside to OutsideArea, keeping only the place id.
 */
package migration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import velmerex.AreaCondition
import myplace2.MyPlace

// 旧方式の保存データを読み込むためのクラス
@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.migration.OldAreaCondition")
sealed class OldAreaCondition(
    val value: String,
) {
    @Serializable
    @SerialName("AreaCondition.Inside")
    data class Inside(
        val myPlace: MyPlace,
    ) : OldAreaCondition("Inside")

    @Serializable
    @SerialName("AreaCondition.Outside")
    data class Outside(
        val myPlace: MyPlace,
    ) : OldAreaCondition("Outside")

    companion object {
        fun decode(jsonString: String): AreaCondition {
            val json = Json
            // This uses the default Json settings. Text that fits neither subclass makes this call
            // throw, and the exception reaches the caller.
            val oldCondition: OldAreaCondition = json.decodeFromString(jsonString)

            return when (oldCondition) {
                is Inside -> AreaCondition.InsideArea(oldCondition.myPlace.id)
                is Outside -> AreaCondition.OutsideArea(oldCondition.myPlace.id)
            }
        }
    }
}
