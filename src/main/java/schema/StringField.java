/*
 * Checks a value in three steps: it must be a String, its length must be within inclusive bounds,
 * and then it must match the optional pattern. The first failing step decides the message.
 */
package schema;

import java.util.regex.Pattern;

/**
 * A text field of minLength to maxLength characters that, when a pattern is given, must match it
 * whole.
 */
public class StringField extends FieldSpec {
    private final Pattern pattern;
    private final int minLength;
    private final int maxLength;

    public StringField(NamedField field, boolean required, String pattern, int minLength, int maxLength) {
        this(field.getFieldName(), required, pattern, minLength, maxLength);
    }

    public StringField(String key, boolean required, String pattern, int minLength, int maxLength) {
        super(key, required);
        // The pattern is compiled once, when the field is built. An invalid regex throws
        // PatternSyntaxException here, not later during a check.
        this.pattern = pattern == null ? null : Pattern.compile(pattern);
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    protected String checkValue(Object value) {
        if (!(value instanceof String)) {
            return getKey() + " is not a string";
        }
        String text = (String) value;
        // Length counts UTF-16 chars, so a character outside the basic plane counts as two.
        if (text.length() < minLength || text.length() > maxLength) {
            return getKey() + " length " + text.length() + " is not in " + minLength + ".." + maxLength;
        }
        // The match must cover the whole text: the pattern "[a-z]+" rejects "abc1". Because length
        // is checked first, a text that is too long reports its length even if it would also fail
        // the pattern.
        if (pattern != null && !pattern.matcher(text).matches()) {
            return getKey() + " does not match " + pattern.pattern();
        }
        return null;
    }
}
