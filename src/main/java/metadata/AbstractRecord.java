/*
 * Base for action records: subclasses pass their field specs to BaseRecord and give a kind number,
 * while this class fixes the content type as ACTION.
 */
package metadata;

import java.util.List;

import base.BaseRecord;
import schema.Entity;
import schema.FieldSpec;

public abstract class AbstractRecord<T extends AbstractRecord> extends BaseRecord<T> implements Entity {

    private String name;

    private List<Object> items;

    protected AbstractRecord(FieldSpec[] fields) {
        super(fields);
    }

    public final String getName() {
        return name;
    }

    public T setName(String name) {
        this.name = name;
        // The unchecked cast lets calls chain on the subclass type, and it holds only when the
        // subclass names itself as T.
        return (T)this;
    }

    /**
     * Stamps the screen the user was on when the record was made.
     */
    public final T setScreenName(String screenName) {
        putString("screenName", screenName);
        return (T)this;
    }

    @Override
    public final ContentType getContentType() {
        return ContentType.ACTION;
    }

    public abstract int getKind();

    public final List<Object> getItems() {
        return items;
    }
}
