/*
 * Holds two timestamps, first install and last update, as long fields of an action record of kind
 * 43. Each getter or setter reaches its value by the enum constant's name, so the enum, the FIELDS
 * table and the accessors must stay in step.
 */
package metadata;

import schema.FieldSpec;
import schema.LongField;
import schema.NamedField;

public class AppInfoRecord extends AbstractRecord<AppInfoRecord> {

    enum AppInfoField implements NamedField {
        std_firstInstallTime {
            @Override
            public String getFieldName() {
                return this.name();
            }

        },

        std_lastUpdateTime {
            @Override
            public String getFieldName() {
                return this.name();
            }

        }
    }

    /**
     * One LongField per enum constant, shared by every instance.
     */
    private static final FieldSpec[] FIELDS = new FieldSpec[] {

            new LongField(AppInfoField.std_firstInstallTime, false, 0, Long.MAX_VALUE),

            new LongField(AppInfoField.std_lastUpdateTime, false, 0, Long.MAX_VALUE)

    };

    public AppInfoRecord() {
        super(FIELDS);
    }

    @Override
    public final int getKind() {
        return 43;
    }

    public final Long getFirstInstallTime() {
        // The key is the constant's own name, "std_firstInstallTime", and the cast throws
        // ClassCastException if a non-Long value was stored there.
        return (Long) getValue(AppInfoField.std_firstInstallTime.getFieldName());
    }

    public final Long getLastUpdateTime() {
        return (Long) getValue(AppInfoField.std_lastUpdateTime.getFieldName());
    }

    public final <T extends AppInfoRecord> T setFirstInstallTime(Long firstInstallTime) {
        putLong(AppInfoField.std_firstInstallTime.getFieldName(), firstInstallTime);
        //noinspection unchecked
        return (T) this;
    }

    public final <T extends AppInfoRecord> T setLastUpdateTime(Long lastUpdateTime) {
        putLong(AppInfoField.std_lastUpdateTime.getFieldName(), lastUpdateTime);
        //noinspection unchecked
        return (T) this;
    }

}
