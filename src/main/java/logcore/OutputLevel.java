package logcore;

/**
 * Output level of the client's internal loggers; SILENT writes nothing.
 */
public enum OutputLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    SILENT
}
