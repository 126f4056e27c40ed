package logapi;

/**
 * A named logger that takes warn and trace lines.
 */
public interface LogSink {
    void warn(String message);

    void trace(String message);

    String getName();
}
