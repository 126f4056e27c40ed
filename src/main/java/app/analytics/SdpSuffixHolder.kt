package app.analytics

/*
Appended to the sdp_part1 string resource in AnalyticsLogger.init.
 */
object SdpSuffixHolder {
    private val suffix = "YOUR_SDP_KEY_SUFFIX"

    /**
     * The suffix is read on every init call, so a change only affects sinks created by later init
     * calls.
     */
    fun getSuffix(): String = suffix
}
