package logging;

/**
 * Level of a queued log event.
 */
public enum Level {
    TRACE,
    WARN
}
