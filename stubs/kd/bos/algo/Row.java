// Stand-in for the host platform: one row of a DataSet, keyed by column label.
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> values() {
        return values;
    }

    public Long getLong(String name) {
        Object value = values.get(name);
        return value == null ? null : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }
}
