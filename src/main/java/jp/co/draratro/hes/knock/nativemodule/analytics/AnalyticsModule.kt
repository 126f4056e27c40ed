/*
 * Bridges React Native calls to native analytics, crash reporting and preference storage. Most
 * methods pass their arguments to AnalyticsLogger and resolve the promise with true, so JavaScript
 * can await the call but gets no data back. getUserId and getDisableLoggingFlag are the exceptions
 * and resolve with a value. A few methods do some work first: logMyPlaceSetting maps a JavaScript
 * map and counts stored places, logSelectedCountry reads the selected country itself, and
 * logScenarioSetting parses two of its values. No method here calls promise.reject.
 */
package jp.co.draratro.hes.knock.nativemodule.analytics

import app.analytics.AnalyticsLogger
import app.config.builder.FeatureFlagsFactory
import app.myplace.MyPlaceRepository
import app.storage.PreferenceKey
import app.storage.StorageAccess
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import place.bridge.MyPlaceMapper
import country.CountrySelector
import scenario.ScenarioValueParser
import app.log.CrashlyticsLogger

/**
 * React Native registers the module under the string returned by getName, and JavaScript looks it
 * up by that name, so changing it breaks every JavaScript caller.
 */
class AnalyticsModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "AnalyticsModule"
    /**
     * A new FeatureFlagsFactory builds this on first access, so only a call to logMyPlaceSetting
     * creates the repository.
     */
    private val myPlaceRepo: MyPlaceRepository by lazy {
        FeatureFlagsFactory().createMyPlaceRepository()
    }

    @ReactMethod
    fun logScreenView(currScreen: String, preScreen: String, durationMs: Int, promise: Promise) {
        // The bridge delivers the duration as Int, and it is widened to Long for the logger, so
        // 1500 becomes 1500L with no loss.
        AnalyticsLogger.setScreen(currScreen, preScreen, durationMs.toLong())
        promise.resolve(true)
    }

    @ReactMethod
    fun logUserFunction(functionName: String, promise: Promise) {
        AnalyticsLogger.logUserFunction(functionName)
        promise.resolve(true)
    }

    @ReactMethod
    fun logScenarioPersonalizeAnswers(answer1: String, answer2: String, answer3: String, promise: Promise) {
        AnalyticsLogger.logScenarioPersonalizeAnswers(answer1, answer2, answer3)
        promise.resolve(true)
    }

    @ReactMethod
    fun logSkipScenarioPersonalization(skip: Boolean, promise: Promise) {
        AnalyticsLogger.logSkipScenarioPersonalization(skip)
        promise.resolve(true)
    }

    @ReactMethod
    fun getUserId(promise: Promise) {
        // Reads the ID that setUserId writes, with null as the default, so the promise resolves
        // with null until an ID has been stored.
        val userId = StorageAccess.getString(PreferenceKey.UserId.keyName, null)
        promise.resolve(userId)
    }

    @ReactMethod
    fun setServiceInfoUserId(userId: String, promise: Promise) {
        // Only hands the ID to the logger and writes nothing to storage, so getUserId will not
        // return this value.
        AnalyticsLogger.setUserId(userId)
        promise.resolve(true)
    }

    @ReactMethod
    fun setServiceInfoCountryCode(countryCode: String, promise: Promise) {
        AnalyticsLogger.setUserCountry(countryCode)
        promise.resolve(true)
    }

    @ReactMethod
    fun logExternalApp(appName: String, onOff: Boolean, promise: Promise) {
        AnalyticsLogger.logExternalApp(appName, onOff)
        promise.resolve(true)
    }

    @ReactMethod
    fun logComponentAction(componentId: String, componentType: String, action: String, promise: Promise) {
        AnalyticsLogger.logComponentAction(componentId, componentType, action)
        promise.resolve(true)
    }

    @ReactMethod
    fun logMyPlaceSetting(myPlace: ReadableMap, promise: Promise) {
        // The place count on the next line is read before the null check, so the repository is
        // queried even when the map cannot be converted.
        val register = MyPlaceMapper.toMyPlace(myPlace)
        val registeredItemCount = myPlaceRepo.getAll().size
        // When the mapper returns null nothing is logged, but the promise still resolves with
        // true, so JavaScript cannot tell that the event was dropped.
        if (register != null) {
            AnalyticsLogger.logMyPlaceSetting(register.placeType.value, register.radius, registeredItemCount)
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun logCalendarSetting(existNextEvent: Boolean, existSelectInterval: Boolean, promise: Promise) {
        AnalyticsLogger.logCalendarSetting(existNextEvent, existSelectInterval)
        promise.resolve(true)
    }

    @ReactMethod
    fun logStartADayWeatherSetting(isActive: Boolean, promise: Promise) {
        AnalyticsLogger.logStartADayWeatherSetting(isActive)
        promise.resolve(true)
    }

    @ReactMethod
    fun logStartADayDateTimeSetting(isActive: Boolean, promise: Promise) {
        AnalyticsLogger.logStartADayDateTimeSetting(isActive)
        promise.resolve(true)
    }

    @ReactMethod
    fun logTimeSignalSetting(setting: String?, promise: Promise) {
        AnalyticsLogger.logTimeSignalSetting(setting)
        promise.resolve(true)
    }

    @ReactMethod
    fun logWorkdaySetting(
        monday: Boolean,
        tuesday: Boolean,
        wednesday: Boolean,
        thursday: Boolean,
        friday: Boolean,
        saturday: Boolean,
        sunday: Boolean,
        isReflectHoliday: Boolean,
        promise: Promise
    ) {
        AnalyticsLogger.logWorkdaySetting(monday, tuesday, wednesday, thursday, friday, saturday, sunday, isReflectHoliday)
        promise.resolve(true)
    }

    @ReactMethod
    fun logWorktimeSetting(start: String, end: String, isActive: Boolean, promise: Promise) {
        AnalyticsLogger.logWorktimeSetting(start, end, isActive)
        promise.resolve(true)
    }

    @ReactMethod
    fun logPermissionCheck(type: String, isEnabled: Boolean, promise: Promise) {
        AnalyticsLogger.logPermissionCheck(type, isEnabled)
        promise.resolve(true)
    }

    @ReactMethod
    fun logManualOffline(isOffline: Boolean, userStatus: String, promise: Promise) {
        AnalyticsLogger.logManualOffline(isOffline, userStatus)
        promise.resolve(true)
    }

    @ReactMethod
    fun logDataUsageAgreement(agreement: Boolean, promise: Promise) {
        AnalyticsLogger.logDataUsageAgreement(agreement)
        promise.resolve(true)
    }

    @ReactMethod
    fun logOsNotificationSetting(id: String, priority: String, promise: Promise) {
        AnalyticsLogger.logOsNotificationSetting(id, priority)
        promise.resolve(true)
    }

    @ReactMethod
    fun logAccessibilityReaderEnabled(isEnabled: Boolean, promise: Promise) {
        AnalyticsLogger.logAccessibilityReaderEnabled(isEnabled)
        promise.resolve(true)
    }

    @ReactMethod
    fun logExternalAppInstalled(appName: String, onOff: Boolean, promise: Promise) {
        AnalyticsLogger.logExternalAppInstalled(appName, onOff)
        promise.resolve(true)
    }

    @ReactMethod
    fun logSelectedCountry(promise: Promise) {
        // The country comes from the native selector, not from JavaScript, which is why the
        // promise is the only argument.
        val country = CountrySelector.instance.getSelectedCountry()
        AnalyticsLogger.logSelectedCountry(country)
        promise.resolve(true)
    }

    @ReactMethod
    fun logScenarioSetting(name: String, scenarioId: String?, answer: String?,
                           timeUseRequestedDisplay: String?, timeUseRequestedDetail: String?,
                           timeUseCompletedDisplay: String?, timeUseCompletedDetail: String?, promise: Promise) {
        // Only the two display values go through ScenarioValueParser, and they can reach it as
        // null because they are nullable. The detail values, name, scenarioId and answer are
        // passed on unchanged.
        AnalyticsLogger.logScenarioSetting(
            name,
            scenarioId,
            answer,
            ScenarioValueParser.instance.parse(timeUseRequestedDisplay),
            timeUseRequestedDetail,
            ScenarioValueParser.instance.parse(timeUseCompletedDisplay),
            timeUseCompletedDetail
        )
        promise.resolve(true)
    }

    @ReactMethod
    fun setUserId(userId: String, promise: Promise) {
        // Persists the ID under the same key that getUserId reads, but does not pass it to
        // AnalyticsLogger the way setServiceInfoUserId does.
        StorageAccess.putString(PreferenceKey.UserId.keyName, userId)
        promise.resolve(true)
    }

    @ReactMethod
    fun disableLogging(disabled: Boolean, promise: Promise) {
        // Updates the logger's live flag and also saves it under PreferenceKey.DisableLogging, so
        // the running logger and the stored preference hold the same value.
        AnalyticsLogger.setTrackingDisabled(disabled)
        StorageAccess.putBoolean(PreferenceKey.DisableLogging.keyName, disabled)
        promise.resolve(true)
    }

    @ReactMethod
    fun getDisableLoggingFlag(promise: Promise) {
        // Answers from the logger's own state, not from the preference that disableLogging saves.
        promise.resolve(AnalyticsLogger.isTrackingDisabled())
    }

    @ReactMethod
    fun setCurrentScreen(screenName: String, promise: Promise) {
        // Sets the screen name on CrashlyticsLogger, separately from the screen that logScreenView
        // passes to AnalyticsLogger.
        CrashlyticsLogger.setScreenName(screenName)
        promise.resolve(true)
    }

    @ReactMethod
    fun logRequestInAppReview(condition: String, tag: String, promise: Promise) {
        AnalyticsLogger.logInAppReviewRequest(condition, tag)
        promise.resolve(true)
    }

    @ReactMethod
    fun logSpeechDetectionSetting(enabled: Boolean, promise: Promise) {
        AnalyticsLogger.logSpeechDetectionSetting(enabled)
        promise.resolve(true)
    }
}
