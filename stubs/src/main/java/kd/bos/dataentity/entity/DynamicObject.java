// Stand-in for the Cosmic platform's data entity (kd.bos): a record of an entity type, or a flat query row keyed by
// the selected strings; references are resolved from the in-memory store. See STANDIN.md section 2.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.DataStore;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type instanceof EntityType) {
            values.put("id", ((EntityType) type).isStringPk() ? "" : (Object) 0L);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof FieldProp) {
                FieldProp prop = (FieldProp) property;
                values.put(prop.getName(), prop.isCollection()
                        ? new DynamicObjectCollection(prop.getItemType()) : prop.defaultValue());
            }
        }
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        values.put("id", pk);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** Whether this object has the key as a value or as a field of its type. */
    public boolean containsProperty(String key) {
        return values.containsKey(key) || type.getProperty(key) != null;
    }

    public Object get(String key) {
        if (values.containsKey(key)) {
            return resolve(key, values.get(key));
        }
        int dot = key.indexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("no property " + key + " in " + type.getName());
        }
        String head = key.substring(0, dot);
        String rest = key.substring(dot + 1);
        if (!containsProperty(head)) {
            throw new IllegalArgumentException("no property " + head + " in " + type.getName());
        }
        Object raw = values.get(head);
        FieldProp prop = (FieldProp) type.getProperty(head);
        if ("id".equals(rest) && prop != null && prop.isReference()) {
            Object pk = raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : raw;
            return pk != null ? pk : (EntityMetadataCache.getDataEntityType(prop.getTarget()).isStringPk() ? " " : 0L);
        }
        Object value = resolve(head, raw);
        return value instanceof DynamicObject ? ((DynamicObject) value).get(rest) : null;
    }

    private Object resolve(String key, Object value) {
        IDataEntityProperty property = type.getProperty(key);
        if (value == null || value instanceof DynamicObject || !(property instanceof FieldProp)
                || !((FieldProp) property).isReference()) {
            if (value == null && "fbasedataid".equals(key) && values.get("fbasedataid_id") != null) {
                return resolve(key, values.get("fbasedataid_id"));
            }
            return value;
        }
        return DataStore.reference(((FieldProp) property).getTarget(), value);
    }

    public void set(String key, Object value) {
        if (!containsProperty(key)) {
            throw new IllegalArgumentException("no property " + key + " in " + type.getName());
        }
        IDataEntityProperty property = type.getProperty(key);
        if (property instanceof FieldProp && ((FieldProp) property).isCollection() && value != null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((FieldProp) property).getItemType());
            rows.addAll((java.util.Collection<DynamicObject>) value);
            value = rows;
        }
        values.put(key, value);
        if ("fbasedataid".equals(key) && values.containsKey("fbasedataid_id")) {
            values.put("fbasedataid_id", value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        } else if ("fbasedataid_id".equals(key) && values.containsKey("fbasedataid")) {
            values.put("fbasedataid", value);
        }
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        return toNumber(get(key)).longValue();
    }

    public int getInt(String key) {
        return toNumber(get(key)).intValue();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        return value == null ? null : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(toNumber(value).toString());
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    private static Number toNumber(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text);
    }

    /** The stored values, as the store copies them. */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
