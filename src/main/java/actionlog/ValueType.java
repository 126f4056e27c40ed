/*
 * Lists seven value kinds, each paired with a fixed string name returned by getValue, such as
 * "stringArray" for STRING_ARRAY.
 */
package actionlog;

import androidx.annotation.NonNull;

public enum ValueType {
    STRING("string"),
    INTEGER("integer"),
    LONG("long"),
    STRING_ARRAY("stringArray"),
    INTEGER_ARRAY("integerArray"),
    LONG_ARRAY("longArray"),
    DICTIONARY_ARRAY("dictionaryArray");

    private final String value;

    ValueType(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
