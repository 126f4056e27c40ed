/*
 * Accepts only Boolean values; FieldSpec.check deals with null.
 */
package schema;

/**
 * A true/false field.
 */
public class BooleanField extends FieldSpec {
    public BooleanField(String key, boolean required) {
        super(key, required);
    }

    @Override
    protected String checkValue(Object value) {
        // Text such as "true" is rejected.
        return value instanceof Boolean ? null : getKey() + " is not a boolean";
    }
}
