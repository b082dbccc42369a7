// Stand-in for the Cosmic platform's data-set row (kd.bos.algo): one row of a query, read by column label. See STANDIN.md.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    private Object get(String field) {
        String key = field.toLowerCase();
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("No field " + field + " in row " + values.keySet());
        }
        return values.get(key);
    }

    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    public Long getLong(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }
}
