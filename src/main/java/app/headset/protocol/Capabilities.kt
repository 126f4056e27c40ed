/*
 * Records one SupportStatus value for each headset feature. As a data class it is immutable, and
 * two instances are equal when every field matches.
 */
package app.headset.protocol

import headset.state.SupportStatus

/**
 * The field order fixes the constructor parameter order and the componentN numbering. Inserting or
 * reordering a field therefore shifts every positional constructor call and destructuring
 * declaration.
 */
data class Capabilities(
    val supportedSpeechDetection: SupportStatus,
    val supportedQuickAccess: SupportStatus,
    val supportedCustomPlayback: SupportStatus,
    val supportedConnectionHandover: SupportStatus,
    val supportedScenario: SupportStatus,
    val supportedAppLaunch: SupportStatus,
    val supportedBatteryStatus: SupportStatus,
    val supportedInteractionMode: SupportStatus,
    val supportedAppLinkage: SupportStatus,
    val supportedHeadsetStatus: SupportStatus,
    val supportedBdAddr: SupportStatus,
    val supportedConnection: SupportStatus,
    val supportedSpeakerStatus: SupportStatus,
    val supportedLinkPod: SupportStatus,
    val supportedTimer: SupportStatus,
    val supportedPowerControl: SupportStatus,
    val supportedInteractionModeYesNoOnly: SupportStatus,
    val supportedAfterWorkSupported: SupportStatus,
    val supportedXimalayaSupported: SupportStatus,
    val supportedHeadgestureSupported: SupportStatus,
    val supportedNewQuickAccessWithoutFOTASupported: SupportStatus,
    val supportedAmazonMusicSupported: SupportStatus
)
