package device

import device.support.TapType

/** The tap that answers yes and the tap that answers no on a headset model. */
data class KeyAssignment(val yesInteraction: TapType, val noInteraction: TapType)
