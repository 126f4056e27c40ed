/*
 * Turns app events into analytics records and hands them to a tracker client obtained from
 * ActionLogClient. init has to run first to build the client; getTracker looks it up again on
 * every call, and send uses a null-safe call, so every log call does nothing while no client
 * exists. Events take one of two paths. Typed records are built with setters, while generic
 * FunctionCall records are built by logUserFunction from string key/value pairs. Both kinds are
 * stamped with currentScreen, the shared state that setScreen updates. The setUser methods change
 * the SessionParams component attached to the tracker rather than sending records.
 */
package app.analytics

import android.annotation.SuppressLint
import android.content.Context

import analytics.ActionLogClient
import analytics.ClientConfig

import app.schedule.AgreementRecord
import app.schedule.AppContentSetting
import app.schedule.AppLaunchRecord
import app.schedule.AppTimeLimit
import app.schedule.AvailableTimeRule
import app.schedule.CapabilityRecord
import app.schedule.DeviceStatusRecord
import app.schedule.FunctionCall
import app.schedule.LocalTimeRecord
import app.schedule.NotificationRecord
import app.schedule.OobeRecord
import app.schedule.PriorityRecord
import app.schedule.SessionQueueRecord
import app.schedule.StartRecord
import app.schedule.TaskRecord
import app.schedule.TimeCancelState
import app.schedule.TimeRange
import app.schedule.UserStatusRecord
import app.schedule.WeekdaySchedule

import index.IdNumberQuery
import index.KeyValueQuery
import index.KeyValueTableQuery

import logging.Logger

import metadata.PreviewRecord

import metadata.AbstractRecord

import session.params.SessionParams

import auth.NamedSink

import settings.LogLevel

/**
 * The suppression silences the lint warning raised because this singleton keeps a Context in a
 * static field (appContext).
 */
@SuppressLint("StaticFieldLeak")
object AnalyticsLogger {
    /*
    Context passed to init().
     */
    private var appContext: Context? = null

    /*
    Variable for storing current screen. Used for AbstractRecord.
     */
    private var currentScreen: String? = null

    /**
     * Retrieves the tracker. May be null.
     */
    private fun getTracker() = ActionLogClient.getInstance().getClient("YOUR_TRACKING_ID")

    /*
    Logs
     */

    fun logNoSensorData(sessionTime: Long, count: Int) {
        // logUserFunction carries only string values, so numbers are converted first; sessionTime
        // 1500 and count 3 are sent as "1500" and "3".
        logUserFunction(
            "noSensorData",
            listOf(
                Pair("sessionTime", sessionTime.toString()),
                Pair("count", count.toString()),
            )
        )
    }

    /**
     * Reported under the function name "noSupportedDeviceFound", with the device name under the
     * key "bluetoothDeviceName" rather than the parameter's own name.
     */
    fun logNoSupportedDevice(deviceName: String, reason: String) {
        logUserFunction(
            "noSupportedDeviceFound",
            listOf(
                Pair("bluetoothDeviceName", deviceName),
                Pair("reason", reason),
            )
        )
    }

    fun logOsNotificationExecution(
        id: String,
        priority : String,
        order : Long,
        wordCount : Long,
        sessionId : String,
        batchId : String,
        isCancel : Boolean,
        timeToFinish : Long
    ) {
        // Uses a typed TaskRecord instead of the generic FunctionCall path. The screen name is
        // read from currentScreen when this runs, so it reflects the latest setScreen call.
        send(
            TaskRecord()
                .setId(id)
                .setPriority(priority)
                .setOrder(order)
                .setWordCount(wordCount)
                .setSessionId(sessionId)
                .setBatchId(batchId)
                .setIsCancel(isCancel)
                .setTimeToFinish(timeToFinish)
                .setScreenName(currentScreen)
        )
    }

    /**
     * Only id and priority are recorded, plus the current screen.
     */
    fun logOsNotificationSetting(
        id : String,
        priority : String,
    ) {
        send(
            PriorityRecord()
                .setId(id)
                .setPriority(priority)
                .setScreenName(currentScreen)
        )
    }

    fun logPermissionCheck(type: String, isGranted: Boolean) {
        logUserFunction(
            "permissionCheck",
            listOf(
                Pair("type", type),
                Pair("isGranted", isGranted.toString()),
            )
        )
    }

    /**
     * The boolean is sent as the string "true" or "false" under the function name
     * "requestConnectionHandover".
     */
    fun logConnectionHandover(isSucceeded: Boolean) {
        logUserFunction(
            "requestConnectionHandover",
            listOf(
                Pair("isSucceeded", isSucceeded.toString())
            )
        )
    }

    fun logInAppReviewRequest(condition: String, tag: String) {
        logUserFunction(
            "requestInAppReview",
            listOf(
                Pair("condition", condition),
                Pair("tag", tag),
            )
        )
    }

    fun logScenarioBlockReason(type: String, reason: String) {
        logUserFunction(
            "scenarioBlockReason",
            listOf(
                Pair("type", type),
                Pair("reason", reason),
            )
        )
    }

    fun logScenarioExecution(
        name: String,
        availableTime: String,
        appName: String,
        isCancel: Boolean,
        failedReason: String?,
        wasExecutedSuccessfully: Boolean,
        isMusicOverrideAllowed: Boolean
    ) {
        // Only this method renames the scenario: "AfterCall" is sent as "AfterMicActive", and any
        // other name passes through unchanged.
        val normalizedName = normalizeScreenName(name)

        send(
            AppTimeLimit()
                .setName(normalizedName)
                .setAvailableTime(availableTime)
                .setAppName(appName)
                .setIsCancel(isCancel)
                .setFailedReason(failedReason)
                .setWasExecutedSuccessfully(wasExecutedSuccessfully)
                .setIsMusicOverrideAllowed(isMusicOverrideAllowed)
                .setScreenName(currentScreen)
        )
    }

    fun logScenarioPersonalizeAnswers(answer1: String, answer2: String, answer3: String) {
        logUserFunction(
            "scenarioPersonalizeAnswers",
            listOf(
                Pair("answer1", answer1),
                Pair("answer2", answer2),
                Pair("answer3", answer3),
            )
        )
    }

    fun logScenarioSetting(
        name: String,
        availableTime: String?,
        appName: String?,
        isOn: Boolean?,
        locationAvailableSetting: String?,
        isMusicOverrideAllowed: Boolean?,
        setSelectedContent: String?
    ) {
        // Unlike logScenarioExecution, the name is passed through without normalizeScreenName. The
        // nullable arguments go to the setters exactly as received.
        send(
            AppContentSetting()
                .setName(name)
                .setAvailableTime(availableTime)
                .setAppName(appName)
                .setIsOn(isOn)
                .setLocationAvailableSetting(locationAvailableSetting)
                .setIsMusicOverrideAllowed(isMusicOverrideAllowed)
                .setSelectedContent(setSelectedContent)
                .setScreenName(currentScreen)
        )
    }

    fun setScreen(currScreen: String, preScreen: String, time: Long) {
        // Assigned before the record is built, so the record below carries the new screen as its
        // own screen name and preScreen as the one left. Every later record also carries
        // currScreen until the next call.
        currentScreen = currScreen
        send(
            LocalTimeRecord().apply {
                setScreenName(currentScreen)
                setPreScreen<PreviewRecord>(preScreen)
                setPreViewingTime<PreviewRecord>(time)
            }
        )
    }

    fun logSelectedCountry(country: String) {
        logUserFunction(
            "selectedCountry",
            listOf(
                Pair("country", country)
            )
        )
    }

    fun logSkipScenarioPersonalization(isSkipped: Boolean) {
        logUserFunction(
            "skipScenarioPersonalization",
            listOf(
                Pair("isSkipped", isSkipped.toString())
            )
        )
    }

    fun logSpeechDetectionSetting(isOn: Boolean) {
        logUserFunction(
            "speechDetectionSetting",
            listOf(
                Pair("isOn", isOn.toString())
            )
        )
    }

    fun logStartADayDateTimeSetting(isOn: Boolean) {
        logUserFunction(
            "startADayDateTimeSetting",
            listOf(
                Pair("isOn", isOn.toString())
            )
        )
    }

    fun logStartADayExecution(
        isDateTimeEnabled: Boolean,
        isWeatherEnabled: Boolean,
        isCancel: Boolean,
        failedReason: String?
    ) {
        // failedReason may be null; logUserFunction sends it as the literal string "null", not as
        // a missing key.
        logUserFunction(
            "startADayExecution",
            listOf(
                Pair("isDateTimeEnabled", isDateTimeEnabled.toString()),
                Pair("isWeatherEnabled", isWeatherEnabled.toString()),
                Pair("isCancel", isCancel.toString()),
                Pair("failedReason", failedReason),
            )
        )
    }

    fun logStartADayWeatherSetting(isOn: Boolean) {
        logUserFunction(
            "startADayWeatherSetting",
            listOf(
                Pair("isOn", isOn.toString())
            )
        )
    }

    fun logStartToMoveTriggered(isMediaPlaying: Boolean, isMicActive: Boolean) {
        logUserFunction(
            "startToMoveTriggered",
            listOf(
                Pair("isMediaPlaying", isMediaPlaying.toString()),
                Pair("isMicActive", isMicActive.toString()),
            )
        )
    }

    fun logTemperatureSetting(isOn: Boolean) {
        logUserFunction(
            "temperatureSetting",
            listOf(
                Pair("isOn", isOn.toString())
            )
        )
    }

    /**
     * Sends a TimeCancelState record; the nullable failedReason goes straight to its setter
     * instead of being turned into "null" as on the logUserFunction path.
     */
    fun logTimeSignalExecution(availableTime: String, isCancel: Boolean, failedReason: String?) {
        send(
            TimeCancelState()
                .setAvailableTime(availableTime)
                .setIsCancel(isCancel)
                .setFailedReason(failedReason)
                .setScreenName(currentScreen)
        )
    }

    fun logTimeSignalSetting(availableTime: String?) {
        send(
            AvailableTimeRule()
                .setAvailableTime(availableTime)
                .setScreenName(currentScreen)
        )
    }

    /**
     * Both sides are reported separately, so isWearLeft true and isWearRight false give the values
     * "true" and "false" alongside the device name.
     */
    fun logWearStatus(isWearLeft: Boolean, isWearRight: Boolean, deviceName: String) {
        logUserFunction(
            "wearStatus",
            listOf(
                Pair("isWearLeft", isWearLeft.toString()),
                Pair("isWearRight", isWearRight.toString()),
                Pair("deviceName", deviceName),
            )
        )
    }

    fun logWeatherSetting(isOn: Boolean) {
        logUserFunction(
            "weatherSetting",
            listOf(
                Pair("isOn", isOn.toString())
            )
        )

    }

    fun setTrackingDisabled(disabled: Boolean) {
        // true calls stop() on the tracker and false calls flush(); when there is no tracker,
        // neither runs and nothing changes.
        if (disabled) {
            getTracker()?.stop()
        } else {
            getTracker()?.flush()
        }
    }

    /**
     * With no tracker, the result falls back to true, so an uninitialised logger reports tracking
     * as disabled.
     */
    fun isTrackingDisabled() = getTracker()?.isDisabled() ?: true

    fun logWorkdaySetting(
        monday: Boolean,
        tuesday: Boolean,
        wednesday: Boolean,
        thursday: Boolean,
        friday: Boolean,
        saturday: Boolean,
        sunday: Boolean,
        isOobe: Boolean
    ) {
        // Each weekday is a separate boolean on the record; isOobe is sent as received.
        send(
            WeekdaySchedule()
                .setMonday(monday)
                .setTuesday(tuesday)
                .setWednesday(wednesday)
                .setThursday(thursday)
                .setFriday(friday)
                .setSaturday(saturday)
                .setSunday(sunday)
                .setIsOobe(isOobe)
                .setScreenName(currentScreen)
        )
    }

    fun logWorktimeSetting(start: String, end: String, isOobe: Boolean) {
        send(
            TimeRange()
                .setStart(start)
                .setEnd(end)
                .setIsOobe(isOobe)
                .setScreenName(currentScreen)
        )
    }

    /*
    Other methods
     */

    /*
    Endpoint settings come from string resources; the sink key is the sdp_part1 resource followed by
    SdpSuffixHolder's suffix.
     */
    fun init(context: Context, disabled: Boolean = true, verbose: Boolean = false) {

        // The two values below are read from string resources and go into the client config.
        val url_id = context.applicationContext.getString(R.string.sdp_config_base_url)
        val url_secret = context.applicationContext.getString(R.string.sdp_config_cert_url)
        val url_common = context.resources.getString(R.string.sdp_part1)
        // The sink URL is the sdp_part1 resource followed directly by the holder's suffix, with no
        // separator added.
        val url = url_common + SdpSuffixHolder.getSuffix()

        appContext = context

        // verbose selects LogLevel.VERBOSE; otherwise only WARN and above are logged.
        Logger.setLogLevel(if (verbose) LogLevel.VERBOSE else LogLevel.WARN)

        // The singleton is initialised with the context before createClient is called. Inside the
        // inner also, the name clientInstance refers to createClient's result, not the outer
        // instance.
        ActionLogClient.getInstance().also { clientInstance ->
            clientInstance.init(context)
            // The client id is the package name plus "_release", so a package "com.example.app"
            // gives "com.example.app_release".
            clientInstance.createClient(
                ClientConfig()
                    .setSink(NamedSink(url))
                    .setEnvironment("YOUR_TRACKING_ID")
                    .setClientId(context.packageName + "_release")
                    .setFlavor("SoundAR")
                    .setPackageName("1.0")
                    .setVersion(url_id)
                    .setUserAgent(url_secret)
                    .setEnabledOverride(disabled)
            ).also { clientInstance ->
                clientInstance.setEnabled(verbose)
            }
        }
    }

    /**
     * Returns the SessionParams component already attached to the tracker, or a new one when the
     * tracker or its component is null. A non-null component of another type makes the cast throw
     * ClassCastException.
     */
    private fun getUserProfile() = getTracker()?.getComponent() as SessionParams? ?: SessionParams()

    /**
     * Starts from the profile currently attached, so the object handed to addComponent also
     * carries values set by the other setUser methods. With no tracker, the new profile is built
     * and then dropped.
     */
    fun setUserName(userName: String?) {
        getTracker()?.addComponent(
            getUserProfile().setBluetoothAddress(userName)
        )
    }

    /**
     * Follows the same read-modify-write pattern as setUserName, changing only the ISO country
     * code.
     */
    fun setUserCountry(countryCode: String) {
        getTracker()?.addComponent(
            getUserProfile().setSelectedIsoCountryCode(countryCode)
        )
    }

    fun setUserGroup(group: String?) {
        getTracker()?.addComponent(
            getUserProfile().setSessionId(group)
        )
    }

    fun logAccessibilityReaderEnabled(isEnabled: Boolean) {
        logUserFunction(
            "accessibilityReaderEnabled",
            listOf(
                Pair("isEnabled", isEnabled.toString())
            )
        )
    }

    /**
     * durationTime is converted to a decimal string, so 2500 becomes "2500"; before and after are
     * passed as given.
     */
    fun logActivityDuration(before: String, after: String, durationTime: Long) {
        logUserFunction(
            "activityDuration",
            listOf(
                Pair("before", before),
                Pair("after", after),
                Pair("durationTime", durationTime.toString()),
            )
        )
    }

    /**
     * Follows the same read-modify-write pattern on the profile, setting only the user id.
     */
    fun setUserId(userId: String) {
        getTracker()?.addComponent(
            getUserProfile().setUserId(userId)
        )
    }

    /**
     * Records the connection state and the device name as a typed DeviceStatusRecord, not as a
     * function call.
     */
    fun logBleState(isConnected: Boolean, deviceName: String) {
        send(
            DeviceStatusRecord()
                .setIsConnected(isConnected)
                .setDeviceName(deviceName)
                .setScreenName(currentScreen)
        )
    }


    fun logCalendarSetting(isOn: Boolean, isOobe: Boolean) {
        send(
            OobeRecord()
                .setIsOn(isOn)
                .setIsOobe(isOobe)
                .setScreenName(currentScreen)
        )
    }

    fun logCalendarTemporarilyDisabledSetting(disabledTime: String) {
        logUserFunction(
            "calendarTemporarilyDisabledSetting",
            listOf(
                Pair("disabledTime", disabledTime)
            )
        )
    }

    fun logCancelCalendarTemporarilyDisabled(cancelType: String) {
        logUserFunction(
            "cancelCalendarTemporarilyDisabled",
            listOf(
                Pair("cancelType", cancelType)
            )
        )
    }

    fun logComponentAction(componentId: String, componentType: String, action: String) {
        logUserFunction(
            "componentAction",
            listOf(
                Pair("componentId", componentId),
                Pair("componentType", componentType),
                Pair("action", action),
            )
        )
    }

    fun logConnectedBluetoothDevice(deviceName: String) {
        logUserFunction(
            "connectedBluetoothDeviceName",
            listOf(
                Pair("bluetoothDeviceName", deviceName)
            )
        )
    }

    fun logDataUsageAgreement(isAgree: Boolean) {
        send(
            AgreementRecord()
                .setIsAgree(isAgree)
                .setScreenName(currentScreen)
        )
    }

    fun logDemoStatus(demoKind: String, demoStatus: String) {
        logUserFunction(
            "demoStatus",
            listOf(
                Pair("demoKind", demoKind),
                Pair("demoStatus", demoStatus),
            )
        )
    }

    /**
     * Each pair becomes an IdNumberQuery with the id from first and the number as a decimal string
     * from second; ("n1", 4) gives id "n1" and number "4". An empty list sends an empty
     * notifications list.
     */
    fun logDiscardNotifications(reason: String, notifications: List<Pair<String, Int>>) {
        send(
            NotificationRecord()
                .setReason(reason)
                .setNotifications(notifications.map {
                    IdNumberQuery().apply {
                        setId(it.first)
                        setNumber(it.second.toInt().toString())
                    }
                })
                .setScreenName(currentScreen)
        )
    }

    fun logExternalApp(appName: String, isDirect: Boolean) {
        send(
            AppLaunchRecord()
                .setAppName(appName)
                .setIsDirect(isDirect)
                .setScreenName(currentScreen)
        )
    }

    fun logExternalAppInstalled(appName: String, isInstalled: Boolean) {
        logUserFunction(
            "externalAppInstalled",
            listOf(
                Pair("appName", appName),
                Pair("isInstalled", isInstalled.toString()),
            )
        )
    }

    /**
     * remainingNumber is passed as an Int to the record, not converted to a string as on the
     * logUserFunction path.
     */
    fun logFinishSession(sessionId: String, priority: String, remainingNumber: Int) {
        send(
            SessionQueueRecord()
                .setSessionId(sessionId)
                .setPriority(priority)
                .setRemainingNumber(remainingNumber)
                .setScreenName(currentScreen)
        )
    }

    /**
     * @param capabilities pairs of capability key and value
     */
    fun logHpCapabilities(capabilities: List<Pair<String, String>>) {
        // Each pair becomes a KeyValueQuery in list order. Duplicate keys are kept as separate
        // entries, and an empty list sends an empty capability list.
        send(
            CapabilityRecord()
                .setCapabilities(capabilities.map {
                    KeyValueQuery().apply {
                        setKey(it.first)
                        setValue(it.second)
                    }
                })
                .setScreenName(currentScreen)
        )
    }

    fun logMediaPlayingAfterInterval(isMediaPlaying: Boolean, scenarioName: String) {
        logUserFunction(
            "isMediaPlayingAfterInterval",
            listOf(
                Pair("isMediaPlaying", isMediaPlaying.toString()),
                Pair("scenarioName", scenarioName),
            )
        )
    }

    /**
     * Built with apply like setScreen, so the record reaching send is the StartRecord itself, with
     * its flags and start source set.
     */
    fun logAfterCallExecution(isGoogleAssistantAssigned: Boolean, startFrom: String, success: Boolean) {
        send(
            StartRecord().apply {
                setIsGoogleAssistantAssigned(isGoogleAssistantAssigned)
                setStartFrom(startFrom)
                setSuccess(success)
                setScreenName(currentScreen)
            }
        )
    }

    /**
     * Sends the offline switch state together with the user status string on a typed record.
     */
    fun logManualOffline(isOn: Boolean, userStatus: String) {
        send(
            UserStatusRecord()
                .setIsOn(isOn)
                .setUserStatus(userStatus)
                .setScreenName(currentScreen)
        )
    }

    /**
     * @param statusName A kind of status
     * @param before Previous state
     * @param after Changed state
     */
    fun logMultiPointStatusChanged(statusName: String, before: String, after: String) {
        logUserFunction(
            "multiPointStatusChanged",
            listOf(
                Pair("statusName", statusName),
                Pair("before", before),
                Pair("after", after),
            )
        )
    }

    /**
     * radius uses Double.toString, so 150.0 is sent as "150.0"; the count is sent as a decimal
     * string.
     */
    fun logMyPlaceSetting(placeType: String, radius: Double, totalMyPlaceCount: Int) {
        logUserFunction(
            "myPlaceSetting",
            listOf(
                Pair("placeType", placeType),
                Pair("radius", radius.toString()),
                Pair("totalMyPlaceCount", totalMyPlaceCount.toString()),
            )
        )

    }

    /**
     * Called both from inside this object and from outside. A null list sends a FunctionCall with
     * no parameter set at all, while an empty list sends one with an empty parameter list.
     */
    fun logUserFunction(
        functionName: String,
        list: List<Pair<String, String?>>? = null
    ) {
        return if (list != null) {

            // Pairs are copied in order into KeyValueTableQuery entries, and duplicate keys are
            // kept. For example, [("isOn","true"), ("failedReason", null)] gives two entries, the
            // second with the value "null".
            val params = ArrayList<KeyValueTableQuery>()

            for (item in list) {
                val keyvalue = KeyValueTableQuery()
                keyvalue.setKey(item.first)
                // A null value becomes the four-character string "null", so the key always appears
                // with some value.
                keyvalue.setValue(item.second ?: "null")
                params.add(keyvalue)
            }

            send(
                FunctionCall()
                    .setFunctionName(functionName)
                    .setScreenName(currentScreen)
                    .setParameter(params)
            )
        } else {
            send(
                FunctionCall()
                    .setFunctionName(functionName)
                    .setScreenName(currentScreen)
            )
        }
    }

    /*
    The scenario name "AfterCall" is reported as "AfterMicActive".
     */
    private fun normalizeScreenName(name: String): String {
        // Exact, case-sensitive comparison; "aftercall" is not renamed.
        return if (name == "AfterCall") {
            "AfterMicActive"
        } else {
            name
        }
    }


    /**
     * Records are handed to the tracker through registerListener. With no tracker, for example
     * before init, the record is dropped here and not queued.
     */
    private fun send(record: AbstractRecord<*>) {
        getTracker()?.registerListener(record)
    }
}
