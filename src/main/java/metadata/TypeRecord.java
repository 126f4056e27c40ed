/*
 * Describes a content type as a record with an id field, typeId, and an object field, info, and
 * reports its content type as CONTENT.
 */
package metadata;

import base.BaseRecord;
import schema.FieldSpec;
import schema.IdField;
import schema.NamedField;
import schema.ObjectField;
import schema.TypeContract;

public final class TypeRecord extends BaseRecord<TypeRecord> implements TypeContract {

    private static final FieldSpec[] FIELDS = {

        new IdField(TypeField.typeId, true, 0, Integer.MAX_VALUE),

        new ObjectField(TypeField.info, false)

    };

    private int kind;

    /**
     * Package-private, so only code in the metadata package can create these records.
     */
    TypeRecord() {
        super(FIELDS);
    }

    public int getKind() {
        return kind;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.CONTENT;
    }

    enum TypeField implements NamedField {

        typeId {
            @Override
            public String getFieldName() {
                // Returns the constant's name, so the stored keys are "typeId" and "info".
                return this.name();
            }
        },

        info {
            @Override
            public String getFieldName() {
                return this.name();
            }
        }
    }
}
