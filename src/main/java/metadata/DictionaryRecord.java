/*
 * Base for dictionary records: subclasses pass their field specs to BaseRecord, and the content
 * type is fixed as DICTIONARY with no override.
 */
package metadata;

import base.BaseRecord;
import schema.DictionaryContract;
import schema.FieldSpec;

public abstract class DictionaryRecord<T extends DictionaryRecord> extends BaseRecord<T> implements DictionaryContract {


    protected DictionaryRecord(FieldSpec[] fields) {
        super(fields);
    }

    @Override
    public final ContentType getContentType() {
        return ContentType.DICTIONARY;
    }
}
