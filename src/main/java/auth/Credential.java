package auth;

import java.util.concurrent.Future;

/**
 * A sink that authenticates with a token in the Authorization header; the primary token and a
 * fallback may still be pending.
 */
public interface Credential extends LogSink {
    Future<String> getPrimary();

    Future<String> getFallback();

    @Override
    default String getType() {
        return "Authorization";
    }
}
