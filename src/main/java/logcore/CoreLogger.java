package logcore;

import logger.Logger;

/**
 * Process-wide logger of the client's core parts.
 */
public class CoreLogger extends Logger {
    private static final CoreLogger INSTANCE = new CoreLogger();

    public static CoreLogger getInstance() {
        return INSTANCE;
    }

    private CoreLogger() {}
}
