/*
 * Records a preview: the screen shown, as a string, and the viewing time, as a long, in an action
 * record of kind 1005. Each field key is its enum constant's name, so the FIELDS table and the
 * accessors share the keys "std_preScreen" and "std_preViewingTime". The set methods only delegate
 * to the final put methods, so a subclass may override a set method while the storing step stays
 * fixed.
 */
package metadata;

import schema.FieldSpec;
import schema.LongField;
import schema.NamedField;
import schema.StringField;

public class PreviewRecord extends AbstractRecord<PreviewRecord> {

    /**
     * 预览记录字段
     */
    public enum PreviewField implements NamedField {
        /**
         * 预览页
         */
        std_preScreen {
            @Override
            public String getFieldName() {
                return this.name();
            }
        },

        /**
         * 预览时长
         */
        std_preViewingTime {
            @Override
            public String getFieldName() {
                return this.name();
            }
        }
    }

    private static final FieldSpec[] FIELDS = {

            new StringField(PreviewField.std_preScreen, false, null, 1, 500),

            new LongField(PreviewField.std_preViewingTime,  false, 0, Long.MAX_VALUE)
    };

    public PreviewRecord() {
        super(FIELDS);
    }

    @Override
    public final int getKind() {
        return 1005;
    }

    public final String getPreScreen() {
        return (String) getValue(PreviewField.std_preScreen.getFieldName());
    }

    public final Long getPreViewingTime() {
        return (Long) getValue(PreviewField.std_preViewingTime.getFieldName());
    }

    public <T extends PreviewRecord> T setPreScreen(String preScreen) {
        // T is inferred at the call site, so assigning the result to a subclass type compiles, but
        // the unchecked cast holds only if the record really is of that type.
        return putPreScreen(preScreen);
    }

    public <T extends PreviewRecord> T setPreViewingTime(Long preViewingTime) {
        return putPreViewingTime(preViewingTime);
    }

    public final <T extends PreviewRecord> T putPreScreen(String preScreen) {
        putString(PreviewField.std_preScreen.getFieldName(), preScreen);
        //noinspection unchecked
        return (T) this;
    }

    public final <T extends PreviewRecord> T putPreViewingTime(Long preViewingTime) {
        putLong(PreviewField.std_preViewingTime.getFieldName(), preViewingTime);
        //noinspection unchecked
        return (T) this;
    }
}
