package errors;

/**
 * Rethrows a caught throwable from a method that declares no checked exception.
 */
public final class Exceptions {
    private Exceptions() {
    }

    /**
     * Runtime exceptions and errors are thrown as they are; a checked throwable is thrown wrapped
     * in a RuntimeException. The return type lets callers write {@code throw propagate(e)}.
     */
    public static RuntimeException propagate(Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        throw new RuntimeException(throwable);
    }
}
