/*
 * Returns true for a null string or a string of length zero.
 */
package util;

public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
