package auth;

/**
 * Where the uploaded logs are accepted and how the upload authenticates; getType names the header
 * that carries it.
 */
public interface LogSink {
    String getType();
}
