package messages;

import java.util.Locale;

/**
 * Error codes of the client's exceptions: module, group and type in one number, e.g. module 11,
 * group 0, type 2 give 110002.
 */
public final class ExceptionMessages {
    private ExceptionMessages() {
    }

    public static int combineCode(int moduleCode, int groupCode, int errorType) {
        return moduleCode * 10000 + groupCode * 100 + errorType;
    }

    public static String formatMessage(int errorCode, String message) {
        return String.format(Locale.US, "[%d] %s", errorCode, message);
    }
}
