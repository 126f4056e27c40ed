package schema;

/**
 * A field that takes any value.
 */
public class ObjectField extends FieldSpec {
    public ObjectField(NamedField field, boolean required) {
        super(field.getFieldName(), required);
    }

    @Override
    protected String checkValue(Object value) {
        return null;
    }
}
