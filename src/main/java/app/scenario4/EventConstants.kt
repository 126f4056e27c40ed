package app.scenario4

/**
 * value holds the key string, which does not always follow the constant name. For example,
 * LEFT_WORK_COUNT_PER_DAY uses "leftWorkplaceCountPerDay" and TIME_OF_DAY uses "time".
 */
enum class EventConstants(val value: String) {
    ACTIVITY_ENGINE("activityEngine"),
    WEAR_STATE("wearState"),
    WEAR_COUNT_PER_DAY("wearCountPerDay"),
    VOICE_PROMPT("voicePrompt"),
    CALL("call"),
    MEDIA_PLAYING("mediaPlaying"),
    FIRST_TIME_WEAR_STATE("firstTimeWearState"),
    JUST_AFTER_LONG_MEDIA_PLAYING("justAfterLongMediaPlaying"),
    MULTIPOINT_SETTING("multipointSetting"),

    LOCATION("location"),
    LEFT_HOME_COUNT_PER_DAY("leftHomeCountPerDay"),

    LEFT_WORK_COUNT_PER_DAY("leftWorkplaceCountPerDay"),

    DAY_OF_WEEK("dayOfWeek"),
    WORK_TIME("worktime"),
    WORKDAY("workday"),
    TIME_OF_DAY("time"),
    TIME_AM_PM("AMPM"),
    EVENT("event"),
    DEMO_MODE("demoMode"),
    PC_DISCONNECT_EVENT("pcDisconnectEvent"),
    WEAR_TO_PLAY_TRIGGER_EVENT("wearToPlayTriggerEvent"),
    MY_PLACE("myPlace");

    companion object
}
