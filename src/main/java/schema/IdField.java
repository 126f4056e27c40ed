/*
 * Reads an Integer, or decimal text, as a number and compares it against inclusive bounds. On
 * failure it returns a message that names the key.
 */
package schema;

/**
 * An int field within min..max; the value may also be given as decimal text.
 */
public class IdField extends FieldSpec {
    private final int min;
    private final int max;

    public IdField(NamedField field, boolean required, int min, int max) {
        this(field.getFieldName(), required, min, max);
    }

    public IdField(String key, boolean required, int min, int max) {
        super(key, required);
        this.min = min;
        this.max = max;
    }

    @Override
    protected String checkValue(Object value) {
        // Uses long so the Integer and parsed-text branches share one type for the comparison.
        long number;
        if (value instanceof Integer) {
            number = (Integer) value;
        } else if (value instanceof String) {
            try {
                // parseInt accepts a leading sign, so "-5" parses. Text such as "5.0", " 5", or a
                // number beyond int range gives "is not an integer".
                number = Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return getKey() + " is not an integer";
            }
        } else {
            // Other Number types, such as Long, are rejected even when they are in range.
            return getKey() + " is not an integer";
        }
        // Both bounds are inclusive: with 1..10, the value 10 passes and 11 gives "key 11 is not
        // in 1..10".
        if (number < min || number > max) {
            return getKey() + " " + number + " is not in " + min + ".." + max;
        }
        return null;
    }
}
