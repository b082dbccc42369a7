// Stand-in for the Cosmic platform's JSON serializer of data entities (kd.bos): reads a JSON object's values into the
// fields of the same keys, dates as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or milliseconds. Uses json-lib.
package kd.bos.dataentity.serialization;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public class DcJsonSerializer {

    private final DynamicObjectSerializationBinder binder;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public Object deserializeFromString(String json, DynamicObject target) {
        JSONObject values = JSONObject.fromObject(json);
        for (Object key : values.keySet()) {
            FieldProp prop = (FieldProp) target.getDataEntityType().getProperty((String) key);
            Object value = values.get(key);
            if (prop != null && !(value instanceof JSONNull)) {
                target.set(prop.getName(), convert(prop.getKind(), value));
            }
        }
        return target;
    }

    private static Object convert(String kind, Object value) {
        String text = value.toString();
        switch (kind) {
            case "date":
                if (value instanceof Number) {
                    return new Date(((Number) value).longValue());
                }
                try {
                    return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            case "integer": return Integer.valueOf(text);
            case "bigint": return Long.valueOf(text);
            case "decimal": return new BigDecimal(text);
            case "boolean": return Boolean.valueOf(text) || "1".equals(text);
            default: return text;
        }
    }
}
