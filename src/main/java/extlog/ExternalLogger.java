package extlog;

import logger.Logger;

/**
 * Process-wide logger of the client's external-facing parts.
 */
public class ExternalLogger extends Logger {
    private static final ExternalLogger INSTANCE = new ExternalLogger();

    public static ExternalLogger getInstance() {
        return INSTANCE;
    }

    private ExternalLogger() {}
}
