/*
 * Checks only that the value is a List and that its size is within inclusive bounds.
 */
package schema;

import java.util.List;

/**
 * A list field of minSize to maxSize entries.
 */
public class ListField extends FieldSpec {
    private final int minSize;
    private final int maxSize;

    public ListField(String key, boolean required, int minSize, int maxSize) {
        super(key, required);
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    @Override
    protected String checkValue(Object value) {
        // Any java.util.List implementation passes this test.
        if (!(value instanceof List)) {
            return getKey() + " is not a list";
        }
        int size = ((List<?>) value).size();
        // With limits 1..3, an empty list gives "key size 0 is not in 1..3".
        if (size < minSize || size > maxSize) {
            return getKey() + " size " + size + " is not in " + minSize + ".." + maxSize;
        }
        return null;
    }
}
