/*
 * Base for service-info records: subclasses hand any number of field specs to BaseRecord, and the
 * content type is fixed as SERVICE_INFO.
 */
package metadata;

import base.BaseRecord;
import schema.FieldSpec;
import schema.ServiceInfoContract;

public abstract class ServiceInfoRecord<T extends ServiceInfoRecord> extends BaseRecord<T> implements ServiceInfoContract {

    protected ServiceInfoRecord(FieldSpec... fields) {
        super(fields);
    }

    @Override
    public final ContentType getContentType() {
        return ContentType.SERVICE_INFO;
    }
}
