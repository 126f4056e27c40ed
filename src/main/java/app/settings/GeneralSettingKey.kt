package app.settings

/**
 * keyName is the storage key; Country uses a capitalised segment.
 */
enum class GeneralSettingKey(
    val keyName: String,
) {
    /**
     * Country
     */
    Country("settings.Country"),

    /**
     * If first launch is done
     */
    FirstLaunchDone("settings.firstLaunchDone"),
    FirstWearIgnored("settings.firstWearIgnored"),
}
