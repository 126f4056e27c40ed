/*
 * Accepts Long or Integer values and compares them against inclusive long bounds.
 */
package schema;

/**
 * A whole-number field within min..max.
 */
public class LongField extends FieldSpec {
    private final long min;
    private final long max;

    public LongField(NamedField field, boolean required, long min, long max) {
        this(field.getFieldName(), required, min, max);
    }

    public LongField(String key, boolean required, long min, long max) {
        super(key, required);
        this.min = min;
        this.max = max;
    }

    @Override
    protected String checkValue(Object value) {
        // Text, Short and Double values are rejected, even when they hold a whole number.
        if (!(value instanceof Long || value instanceof Integer)) {
            return getKey() + " is not a whole number";
        }
        // Widening an Integer to long is exact, so the bounds test sees the true value.
        long number = ((Number) value).longValue();
        if (number < min || number > max) {
            return getKey() + " " + number + " is not in " + min + ".." + max;
        }
        return null;
    }
}
