package base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import metadata.ContentType;
import schema.FieldSpec;

/**
 * A record of named values and the field specs they are checked against. The setters store the
 * value as given and return this record for chaining; check() reports every value that does not
 * fit its field, and a missing required one.
 */
public abstract class BaseRecord<T extends BaseRecord> implements Cloneable {
    private LinkedHashMap<String, FieldSpec> fields = new LinkedHashMap<>();
    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    protected BaseRecord(FieldSpec[] fields) {
        addFields(fields);
    }

    public abstract ContentType getContentType();

    private void addFields(FieldSpec[] specs) {
        for (FieldSpec spec : specs) {
            // A later spec for the same key replaces the earlier one.
            fields.put(spec.getKey(), spec);
        }
    }

    public final T addRestrictions(FieldSpec... restrictions) {
        addFields(restrictions);
        //noinspection unchecked
        return (T) this;
    }

    public final T setColumns(FieldSpec[] columns) {
        addFields(columns);
        //noinspection unchecked
        return (T) this;
    }

    public final Object getValue(String key) {
        return values.get(key);
    }

    /**
     * The values in the order they were first set.
     */
    public final Map<String, Object> getValues() {
        return new LinkedHashMap<>(values);
    }

    protected final void putString(String key, String value) {
        values.put(key, value);
    }

    protected final void putLong(String key, Long value) {
        values.put(key, value);
    }

    public final T setObject(String key, Object value) {
        values.put(key, value);
        //noinspection unchecked
        return (T) this;
    }

    public final T setString(String key, String value) {
        return setObject(key, value);
    }

    public final T setBoolean(String key, Boolean value) {
        return setObject(key, value);
    }

    public final T setLong(String key, Long value) {
        return setObject(key, value);
    }

    public final T setInt(String key, Integer value) {
        return setObject(key, value);
    }

    public final T setList(String key, List<?> value) {
        return setObject(key, value);
    }

    /**
     * Every problem of this record and of the records it holds; empty when it is valid.
     */
    public final List<String> check() {
        List<String> problems = new ArrayList<>();
        for (FieldSpec spec : fields.values()) {
            Object value = values.get(spec.getKey());
            String problem = spec.check(value);
            if (problem != null) {
                problems.add(problem);
            }
            if (value instanceof BaseRecord) {
                problems.addAll(((BaseRecord<?>) value).check());
            } else if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    if (item instanceof BaseRecord) {
                        problems.addAll(((BaseRecord<?>) item).check());
                    }
                }
            }
        }
        return problems;
    }

    /**
     * The values as JSON; a null value is left out, records and lists are nested.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                json.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof BaseRecord) {
            return ((BaseRecord<?>) value).toJson();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        BaseRecord<?> copy = (BaseRecord<?>) super.clone();
        copy.fields = new LinkedHashMap<>(fields);
        copy.values = new LinkedHashMap<>(values);
        return copy;
    }
}
