/*
 * Converts area and time conditions to and from React Native bridge maps keyed by a "type" string,
 * plus "myPlaceId" for the inside and outside area kinds. The to*Condition readers return null
 * instead of throwing when the type is unknown or a needed id is null. The to*Map writers produce
 * maps those readers accept, so a written condition reads back as the same kind with the same id.
 * The private enums hold each type string once, so both directions use the same spelling.
 */
package conditions

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import velmerex.AreaCondition
import velmerex.TimeCondition

object ConditionMapper {
    /**
     * A null or unrecognised "type" falls to the else branch and yields null, and {type: "inside"}
     * with a null myPlaceId also yields null.
     */
    fun toAreaCondition(areaConditionMap: ReadableMap): AreaCondition? {
        return when (areaConditionMap.getString("type")) {
            AreaType.Always.value -> {
                AreaCondition.AlwaysArea
            }
            AreaType.Inside.value -> {
                val myPlaceId = areaConditionMap.getString("myPlaceId")
                if(myPlaceId != null) AreaCondition.InsideArea(myPlaceId = myPlaceId)
                else null
            }
            AreaType.Outside.value -> {
                val myPlaceId = areaConditionMap.getString("myPlaceId")
                if(myPlaceId != null) AreaCondition.OutsideArea(myPlaceId = myPlaceId)
                else null
            }
            else -> null
        }
    }

    fun toTimeCondition(timeConditionMap: ReadableMap): TimeCondition? {
        return when (timeConditionMap.getString("type")) {
            TimeType.Always.value -> {
                TimeCondition.Always
            }
            TimeType.WorkTime.value -> {
                TimeCondition.WorkTime
            }
            TimeType.PrivateTime.value -> {
                TimeCondition.PrivateTime
            }
            else -> null
        }
    }

    /**
     * Any AreaCondition other than the three handled kinds leaves the map empty, with no "type"
     * key, so toAreaCondition would read it back as null.
     */
    fun toAreaMap(condition: AreaCondition) = WritableNativeMap().apply {
        if (condition == AreaCondition.AlwaysArea) {
            putString("type", AreaType.Always.value)
        } else if (condition is AreaCondition.InsideArea) {
            putString("type", AreaType.Inside.value)
            putString("myPlaceId", condition.myPlaceId)
        } else if (condition is AreaCondition.OutsideArea) {
            putString("type", AreaType.Outside.value)
            putString("myPlaceId", condition.myPlaceId)
        }
    }

    /**
     * Likewise, a TimeCondition outside the three checked values yields an empty map.
     */
    fun toTimeMap(condition: TimeCondition) = WritableNativeMap().apply {
        if (condition == TimeCondition.Always) {
            putString("type", TimeType.Always.value)
        } else if (condition == TimeCondition.WorkTime) {
            putString("type", TimeType.WorkTime.value)
        } else if (condition == TimeCondition.PrivateTime) {
            putString("type", TimeType.PrivateTime.value)
        }
    }

    private enum class AreaType(val value: String) {
        Always("always"),
        Inside("inside"),
        Outside("outside")
    }

    private enum class TimeType(val value: String){
        Always("always"),
        WorkTime("workTime"),
        PrivateTime("privateTime")
    }
}
