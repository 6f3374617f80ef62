// Stand-in for the host platform: a record, its fields by name; a reference field holds the
// referenced record.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values;

    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    /**
     * A dotted name reads the key of exactly that name where there is one (query rows are flat),
     * else walks the referenced record.
     */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (values.containsKey(name) || dot < 0) {
            return values.get(name);
        }
        Object reference = values.get(name.substring(0, dot));
        return reference instanceof DynamicObject ? ((DynamicObject) reference).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public Object getPkValue() {
        return get("id");
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }
}
