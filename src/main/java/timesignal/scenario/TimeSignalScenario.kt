/*
 * Turns one time-of-day Trigger into a Scenario that speaks a localized hourly message along with
 * a bundled sound file. build() runs resolveTimeSignal, which matches the trigger's value to an
 * hour, picks a scenario id and a text key for it and fetches the text from the injected
 * Localizer; it then hands the id, trigger and text to createScenario, which adds fixed
 * notification settings. The companion lists one trigger per hour, 24 in all, each pairing the
 * TIME_OF_DAY event with an hour value that resolveTimeSignal recognizes. The Localizer is
 * resolved lazily through Koin, so a Koin context must be running before build() is first called.
 */
package timesignal.scenario

import activity.Scenario
import activity.ScenarioConfig
import activity.ScenarioNotification
import activity.Trigger
import app.log.Logger
import app.scenario.ScenarioBuilder
import app.scenario4.EventConstants
import datetime.TimeOfDay
import localization.Localizer
import localization.TextKey
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import scenario.action.AudioAction

/**
 * Scenario triggered by time of day events.
 * Identifies the time of day and creates a scenario to speak the corresponding time signal message.
 */
class TimeSignalScenario(private val trigger: Trigger) : ScenarioBuilder, KoinComponent {

    /**
     * Service for resolving localized messages.
     */
    private val service: Localizer by inject()

    /**
     * Creates a scenario to speak the given utterance at the trigger event.
     */
    private fun createScenario(scenarioId: String, trigger: Trigger, utterance: String): Scenario =
        Scenario(
            scenarioId,
            ScenarioConfig("TimeSignal"),
            trigger,
            emptyList(),
            ScenarioNotification(
                1, 60000,
                null, "timeSignalNotification", 60000L,
                null, AudioAction.SpeakOnlyAction(utterance, "time_signal.mp3")
            )
        )

    /**
     * Resolves the scenario id and message to be spoken based on the trigger.
     *
     * @return Pair of scenario id and message.
     */
    private fun resolveTimeSignal(): Pair<String, String> = when (trigger.triggerValue) {
        // Only the trigger value is compared, not its event type, so any trigger whose value
        // equals an hour value matches. For example, a trigger carrying TimeOfDay.Time0000.value
        // yields id time_signal_0000 and the midnight text.
        TimeOfDay.Time0000.value -> Pair("time_signal_0000", lookupMessage(TextKey.TIME_SIGNAL_MIDNIGHT))
        TimeOfDay.Time0100.value -> Pair("time_signal_0100", lookupMessage(TextKey.TIME_SIGNAL_ONE_HOUR_AM))
        TimeOfDay.Time0200.value -> Pair("time_signal_0200", lookupMessage(TextKey.TIME_SIGNAL_TWO_HOURS_AM))
        TimeOfDay.Time0300.value -> Pair("time_signal_0300", lookupMessage(TextKey.TIME_SIGNAL_THREE_HOURS_AM))
        TimeOfDay.Time0400.value -> Pair("time_signal_0400", lookupMessage(TextKey.TIME_SIGNAL_FOUR_HOURS_AM))
        TimeOfDay.Time0500.value -> Pair("time_signal_0500", lookupMessage(TextKey.TIME_SIGNAL_FIVE_HOURS_AM))
        // Ids follow a fixed pattern of time_signal_ plus the four-digit hour, so 0600 gives
        // time_signal_0600.
        TimeOfDay.Time0600.value -> Pair("time_signal_0600", lookupMessage(TextKey.TIME_SIGNAL_SIX_HOURS_AM))
        TimeOfDay.Time0700.value -> Pair("time_signal_0700", lookupMessage(TextKey.TIME_SIGNAL_SEVEN_HOURS_AM))
        TimeOfDay.Time0800.value -> Pair("time_signal_0800", lookupMessage(TextKey.TIME_SIGNAL_EIGHT_HOURS_AM))
        TimeOfDay.Time0900.value -> Pair("time_signal_0900", lookupMessage(TextKey.TIME_SIGNAL_NINE_HOURS_AM))
        TimeOfDay.Time1000.value -> Pair("time_signal_1000", lookupMessage(TextKey.TIME_SIGNAL_TEN_HOURS_AM))
        TimeOfDay.Time1100.value -> Pair("time_signal_1100", lookupMessage(TextKey.TIME_SIGNAL_ELEVEN_HOURS_AM))
        // Noon and midnight have their own keys instead of the numbered AM or PM keys used for
        // every other hour.
        TimeOfDay.Time1200.value -> Pair("time_signal_1200", lookupMessage(TextKey.TIME_SIGNAL_NOON))
        // From 1300 on, the ids keep the 24-hour form while the text keys switch to the PM set, so
        // 1300 maps to ONE_HOUR_PM.
        TimeOfDay.Time1300.value -> Pair("time_signal_1300", lookupMessage(TextKey.TIME_SIGNAL_ONE_HOUR_PM))
        TimeOfDay.Time1400.value -> Pair("time_signal_1400", lookupMessage(TextKey.TIME_SIGNAL_TWO_HOURS_PM))
        TimeOfDay.Time1500.value -> Pair("time_signal_1500", lookupMessage(TextKey.TIME_SIGNAL_THREE_HOURS_PM))
        TimeOfDay.Time1600.value -> Pair("time_signal_1600", lookupMessage(TextKey.TIME_SIGNAL_FOUR_HOURS_PM))
        TimeOfDay.Time1700.value -> Pair("time_signal_1700", lookupMessage(TextKey.TIME_SIGNAL_FIVE_HOURS_PM))
        // For example, 1800 gives id time_signal_1800 with the SIX_HOURS_PM text.
        TimeOfDay.Time1800.value -> Pair("time_signal_1800", lookupMessage(TextKey.TIME_SIGNAL_SIX_HOURS_PM))
        TimeOfDay.Time1900.value -> Pair("time_signal_1900", lookupMessage(TextKey.TIME_SIGNAL_SEVEN_HOURS_PM))
        TimeOfDay.Time2000.value -> Pair("time_signal_2000", lookupMessage(TextKey.TIME_SIGNAL_EIGHT_HOURS_PM))
        TimeOfDay.Time2100.value -> Pair("time_signal_2100", lookupMessage(TextKey.TIME_SIGNAL_NINE_HOURS_PM))
        TimeOfDay.Time2200.value -> Pair("time_signal_2200", lookupMessage(TextKey.TIME_SIGNAL_TEN_HOURS_PM))
        // Last hour branch; every entry in the companion triggers list has a matching branch
        // above, so those triggers never reach the else.
        TimeOfDay.Time2300.value -> Pair("time_signal_2300", lookupMessage(TextKey.TIME_SIGNAL_ELEVEN_HOURS_PM))
        else -> {
            // An unmatched value is logged rather than thrown, so build() still returns a
            // Scenario, using the fallback pair below as its id and utterance.
            Logger.log("Invalid trigger received. trigger=$trigger")
            // Unknown trigger: empty scenario id and message
            Pair("", "")
        }
    }

    /**
     * Looks up a message by its key from the localized text service.
     */
    private fun lookupMessage(id: TextKey): String {
        // Only the matched branch runs, so a matched trigger makes exactly one localize call and
        // an unmatched one makes none; the first call also resolves the lazy Localizer.
        return service.localize(id)
    }

    /**
     * Builds and returns a scenario for the current trigger.
     */
    override fun build(): Scenario = resolveTimeSignal().let { (scenarioId, string) ->
        createScenario(scenarioId, trigger, string)
    }

    /**
     * The 24 triggers are created when the companion is first accessed, in hour order from 0000 to
     * 2300, and building a scenario from any of them always resolves to a known hour.
     */
    companion object {
        /**
         * List of triggers for all time of day events.
         */
        val triggers: List<Trigger> = listOf(
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0000.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0100.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0200.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0300.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0400.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0500.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0600.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0700.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0800.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time0900.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1000.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1100.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1200.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1300.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1400.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1500.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1600.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1700.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1800.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time1900.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time2000.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time2100.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time2200.value),
            Trigger(EventConstants.TIME_OF_DAY.value, TimeOfDay.Time2300.value)
        )
    }
}
