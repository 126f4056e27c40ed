package schema;

/**
 * One field of a record: its key, whether it must be set, and which values it takes.
 */
public abstract class FieldSpec {
    private final String key;
    private final boolean required;

    protected FieldSpec(String key, boolean required) {
        this.key = key;
        this.required = required;
    }

    public final String getKey() {
        return key;
    }

    public final boolean isRequired() {
        return required;
    }

    /**
     * Null when the value fits this field, else the reason why not. A missing value fits only a
     * field that is not required.
     */
    public final String check(Object value) {
        if (value == null) {
            return required ? key + " is required" : null;
        }
        return checkValue(value);
    }

    protected abstract String checkValue(Object value);
}
