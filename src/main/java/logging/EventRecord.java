package logging;

/**
 * A log event waiting in a queue.
 */
public interface EventRecord {
}
