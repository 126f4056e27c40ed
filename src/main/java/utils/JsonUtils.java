/*
 * Each opt method fetches the raw value with opt, which yields null for a missing key or an
 * out-of-range index. It then returns the value only if an instanceof, isInteger or isLong check
 * passes. Only boxed whole-number types count as numbers, so a Double such as 3.0 or a numeric
 * string such as "3" gives null. The array predicates check every element and stop at the first
 * mismatch. An empty array passes all three.
 */
package utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed reads of JSON values that return null instead of throwing when the value is missing or of
 * another type. Integers are whole numbers within the int range, longs within the long range.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static JSONArray optJSONArray(String key, JSONObject json) {
        Object value = json.opt(key);
        // A JSON null arrives as JSONObject.NULL, which fails the instanceof check and also gives
        // null.
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public static JSONObject optJSONObject(String key, JSONObject json) {
        Object value = json.opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static String optString(String key, JSONObject json) {
        Object value = json.opt(key);
        return value instanceof String ? (String) value : null;
    }

    public static Integer optInteger(String key, JSONObject json) {
        Object value = json.opt(key);
        // The check runs before the cast, so the cast to Number cannot fail, and Short and Byte
        // widen through intValue.
        return isInteger(value) ? ((Number) value).intValue() : null;
    }

    public static Long optLong(String key, JSONObject json) {
        Object value = json.opt(key);
        return isLong(value) ? ((Number) value).longValue() : null;
    }

    public static JSONObject optJSONObjectAt(int index, JSONArray array) {
        Object value = array.opt(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static String optStringAt(int index, JSONArray array) {
        Object value = array.opt(index);
        return value instanceof String ? (String) value : null;
    }

    public static Integer optIntegerAt(int index, JSONArray array) {
        Object value = array.opt(index);
        return isInteger(value) ? ((Number) value).intValue() : null;
    }

    public static Long optLongAt(int index, JSONArray array) {
        Object value = array.opt(index);
        return isLong(value) ? ((Number) value).longValue() : null;
    }

    public static boolean isString(Object value) {
        return value instanceof String;
    }

    public static boolean isInteger(Object value) {
        // A Long counts only if converting it to int and back keeps its value. For example,
        // 3000000000L becomes -1294967296 as an int, so it is rejected, while 42L passes.
        return value instanceof Integer || value instanceof Short || value instanceof Byte
                || (value instanceof Long && (Long) value == ((Long) value).intValue());
    }

    public static boolean isLong(Object value) {
        // Every accepted type widens to long without loss, so no range check is needed. Double and
        // BigInteger values are rejected.
        return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
    }

    public static boolean isStringArray(Object value) {
        if (!(value instanceof JSONArray)) {
            return false;
        }
        JSONArray array = (JSONArray) value;
        for (int i = 0; i < array.length(); i++) {
            if (!isString(array.opt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isIntegerArray(Object value) {
        if (!(value instanceof JSONArray)) {
            return false;
        }
        JSONArray array = (JSONArray) value;
        for (int i = 0; i < array.length(); i++) {
            if (!isInteger(array.opt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLongArray(Object value) {
        if (!(value instanceof JSONArray)) {
            return false;
        }
        JSONArray array = (JSONArray) value;
        for (int i = 0; i < array.length(); i++) {
            if (!isLong(array.opt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value as a long; a value that is not a whole number throws NumberFormatException.
     */
    public static long toLong(Object value) {
        // The same whole-number rule as the opt methods applies. A Double 5.0, the string "5" or
        // null all reach the throw.
        if (isLong(value)) {
            return ((Number) value).longValue();
        }
        throw new NumberFormatException("not a long value: " + value);
    }
}
