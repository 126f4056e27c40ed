/*
 * Serializable record of a version string, an MTU size and a set of boolean feature-support flags.
 */
package eltetor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name fixes the type's serialized identity even if the class is renamed or
 * moved. The last two flags default to false, so input lacking them still decodes.
 */
@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.bluetoothadapter.attribute.ElteTorData")
data class ElteTorData(
    val version: String,
    val mtuSize: Int,
    val isSpeechDetectionSupported: Boolean,
    val isQuickAccessSupported: Boolean,
    val isCustomPlaybackSupported: Boolean,
    val isConnectionHandoverSupported: Boolean,
    val isScenarioFiredSupported: Boolean,
    val isAppLaunchCommandSupported: Boolean,
    val isInteractionModeYesNoOnlySupported: Boolean,
    val isAfterWorkSupported: Boolean,
    val isXimalayaSupported: Boolean = false,
    val isAppSupportWithoutFotaSupported: Boolean = false,
)
