package logsupport;

/**
 * The logger that a queued event came from, known by its name.
 */
public interface LoggerContext {
    String getName();
}
