// Stand-in for the Cosmic platform's ORM storage (kd.bos): one in-memory store per JVM, keyed by entity number, and
// the query engine over it (entry rows, references, flat rows keyed by the selected strings). See STANDIN.md 2 and 3.
package kd.bos.orm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

public class DataStore {

    /**
     * Records live only in this JVM's memory, filled from preset data files on first use of each
     * entity, whereas the platform keeps them in its database.
     */
    private static final Map<String, Map<Object, DynamicObject>> RECORDS = new LinkedHashMap<>();

    /** A reference value at the end of a path: compares by its key, empty key 0 or " ". */
    private static final class Ref {
        final Object pk;

        Ref(Object pk) {
            this.pk = pk;
        }
    }

    private static synchronized Map<Object, DynamicObject> table(String entity) {
        Map<Object, DynamicObject> table = RECORDS.get(entity);
        if (table == null) {
            table = new LinkedHashMap<>();
            RECORDS.put(entity, table);
            preset(entity, table);
        }
        return table;
    }

    /** An app's preset records, from data/<entity>.data: a line of field keys (id first), then one line a record. */
    private static void preset(String entity, Map<Object, DynamicObject> table) {
        InputStream in = DataStore.class.getClassLoader().getResourceAsStream("data/" + entity + ".data");
        if (in == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            String[] keys = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (keys == null) {
                    keys = line.split("\\s+");
                    continue;
                }
                String[] values = line.split("\\s+");
                DynamicObject record = new DynamicObject(type);
                for (int i = 0; i < keys.length && i < values.length; i++) {
                    record.set(keys[i], values[i]);
                }
                if (!type.isStringPk()) {
                    record.set("id", Long.valueOf(values[0]));
                }
                table.put(key(record.getPkValue()), record);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk == null ? null : pk.toString().trim();
    }

    private static boolean emptyKey(Object pk) {
        Object key = key(pk);
        return key == null || "".equals(key) || Long.valueOf(0L).equals(key);
    }

    /** The referenced record, or a bare object holding only its key when the store lacks it. */
    public static DynamicObject reference(String entity, Object pk) {
        if (emptyKey(pk)) {
            return null;
        }
        DynamicObject record = load(entity, pk);
        if (record == null) {
            MainEntityType type = EntityMetadataCache.find(entity);
            record = new DynamicObject(type != null ? type : new DynamicObjectType(entity), pk);
        }
        return record;
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject record = table(entity).get(key(pk));
        return record == null ? null : copy(record);
    }

    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            records.add(copy(record));
        }
        return records;
    }

    public static synchronized void save(DynamicObject object) {
        assignKeys(object);
        String entity = object.getDataEntityType().getName();
        Object key = key(object.getPkValue());
        keepUndo(entity, key);
        table(entity).put(key, copy(object));
    }

    public static synchronized boolean delete(String entity, Object pk) {
        keepUndo(entity, key(pk));
        return table(entity).remove(key(pk)) != null;
    }

    /** Within an open transaction: how to put the record back as it is now, should the transaction roll back. */
    private static void keepUndo(String entity, Object key) {
        DynamicObject before = table(entity).get(key);
        TX.onRollback(() -> {
            synchronized (DataStore.class) {
                if (before == null) {
                    table(entity).remove(key);
                } else {
                    table(entity).put(key, before);
                }
            }
        });
    }

    private static void assignKeys(DynamicObject object) {
        if (emptyKey(object.getPkValue())) {
            DynamicObjectType type = object.getDataEntityType();
            String name = type.getName();
            object.set("id", type instanceof EntityType && ((EntityType) type).isStringPk()
                    ? (Object) DB.genStringIds(name, 1)[0] : (Object) DB.genLongIds(name, 1)[0]);
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignKeys(row);
                }
            }
        }
    }

    /** A copy whose references are kept as keys, resolved again when read. */
    static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        for (Map.Entry<String, Object> entry : source.getValues().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) target.getValues().get(entry.getKey());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row));
                }
                continue;
            }
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            target.getValues().put(entry.getKey(), value);
        }
        return target;
    }

    // ---- queries ----

    /** Where a query path lies: the entry it names (null for the header) and the path inside it. */
    private static final class Path {
        String entry;
        String rel;
    }

    private static Path path(MainEntityType type, String field) {
        Path path = new Path();
        String head = field.split("\\.")[0];
        FieldProp prop = (FieldProp) type.getProperty(head);
        if (prop != null && "entry".equals(prop.getKind())) {
            path.entry = head;
            path.rel = field.substring(head.length() + 1);
        } else if (prop != null || "id".equals(head)) {
            path.rel = field;
        } else {
            for (IDataEntityProperty property : type.getProperties()) {
                FieldProp entry = (FieldProp) property;
                if ("entry".equals(entry.getKind()) && entry.getItemType().getProperty(head) != null) {
                    path.entry = entry.getName();
                    path.rel = field;
                }
            }
        }
        if (path.rel == null) {
            throw new IllegalArgumentException("no field " + field + " in " + type.getName());
        }
        check(path.entry == null ? type : ((FieldProp) type.getProperty(path.entry)).getItemType(), path.rel, field);
        return path;
    }

    private static void check(DynamicObjectType type, String rel, String field) {
        String[] segs = rel.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            if ("id".equals(segs[i]) && i == segs.length - 1) {
                return;
            }
            FieldProp prop = type == null ? null : (FieldProp) type.getProperty(segs[i]);
            if (prop == null) {
                throw new IllegalArgumentException("no field " + field + " in " + (type == null ? "?" : type.getName()));
            }
            if (prop.isReference() && i + 1 < segs.length && !"id".equals(segs[i + 1])) {
                type = EntityMetadataCache.getDataEntityType(prop.getTarget());
            } else if ("mulbasedata".equals(prop.getKind()) && i + 1 < segs.length) {
                if (!segs[i + 1].startsWith("fbasedataid")) {
                    segs[i] = "fbasedataid";
                    i--;
                }
                type = prop.getItemType();
            } else {
                type = prop.getItemType();
            }
        }
    }

    private static void collect(Object current, String[] segs, int i, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            for (DynamicObject row : rows) {
                if (segs[i].startsWith("fbasedataid") || !row.containsProperty("fbasedataid")) {
                    collect(row, segs, i, out);
                } else {
                    collect(row.get("fbasedataid"), segs, i, out);
                }
            }
            if (rows.isEmpty()) {
                out.add(null);
            }
            return;
        }
        if (i == segs.length || current == null) {
            out.add(current instanceof DynamicObject ? new Ref(((DynamicObject) current).getPkValue()) : current);
            return;
        }
        DynamicObject object = (DynamicObject) current;
        String seg = segs[i];
        if ("id".equals(seg) && i == segs.length - 1) {
            out.add(object.getPkValue());
            return;
        }
        IDataEntityProperty property = object.getDataEntityType().getProperty(seg);
        boolean ref = property instanceof FieldProp && ((FieldProp) property).isReference();
        if (ref && (i == segs.length - 1 || "id".equals(segs[i + 1]) && i + 1 == segs.length - 1)) {
            Object pk = object.get(seg + ".id");
            out.add(i == segs.length - 1 ? new Ref(pk) : pk);
            return;
        }
        collect(object.get(seg), segs, i + 1, out);
    }

    private static List<Object> values(Path path, DynamicObject header, Map<String, DynamicObject> rows) {
        List<Object> out = new ArrayList<>();
        DynamicObject start = path.entry == null ? header : rows.get(path.entry);
        if (start == null) {
            out.add(null);
        } else {
            collect(start, path.rel.split("\\."), 0, out);
        }
        return out;
    }

    private static Object value(Path path, DynamicObject header, Map<String, DynamicObject> rows) {
        Object value = values(path, header, rows).get(0);
        return value instanceof Ref ? refKey((Ref) value) : value;
    }

    private static Object refKey(Ref ref) {
        return ref.pk == null ? 0L : ref.pk;
    }

    private static void namedEntries(MainEntityType type, QFilter filter, Set<String> entries) {
        if (filter == null) {
            return;
        }
        if (!isLiteral(filter.getProperty())) {
            String entry = path(type, filter.getProperty().trim()).entry;
            if (entry != null) {
                entries.add(entry);
            }
        }
        for (QFilter.QFilterNest nest : filter.getNests()) {
            namedEntries(type, nest.getFilter(), entries);
        }
    }

    private static boolean isLiteral(String property) {
        return property.trim().matches("-?\\d+");
    }

    private static boolean test(MainEntityType type, QFilter filter, DynamicObject header,
            Map<String, DynamicObject> rows) {
        boolean result = testOne(type, filter, header, rows);
        for (QFilter.QFilterNest nest : filter.getNests()) {
            boolean next = test(type, nest.getFilter(), header, rows);
            result = "or".equals(nest.getOp()) ? result || next : result && next;
        }
        return result;
    }

    private static boolean testOne(MainEntityType type, QFilter filter, DynamicObject header,
            Map<String, DynamicObject> rows) {
        String cp = filter.getCP().trim().toLowerCase();
        Object expected = filter.getValue();
        List<Object> actuals;
        if (isLiteral(filter.getProperty())) {
            actuals = new ArrayList<>();
            actuals.add(Long.valueOf(filter.getProperty().trim()));
        } else {
            actuals = values(path(type, filter.getProperty().trim()), header, rows);
        }
        for (Object actual : actuals) {
            if (holds(cp, actual, expected)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(String cp, Object raw, Object expected) {
        boolean noValue = raw == null || raw instanceof Ref && emptyKey(((Ref) raw).pk);
        Object actual = raw instanceof Ref ? refKey((Ref) raw) : raw;
        switch (cp) {
            case "is null":
                return noValue;
            case "is not null":
                return !noValue;
            case "empty":
                return noValue || "".equals(norm(actual)) || equal(actual, 0);
            case "=":
                return equal(actual, expected);
            case "!=":
            case "<>":
                return !equal(actual, expected);
            case "in":
                return toList(expected).stream().anyMatch(v -> equal(actual, v));
            case "not in":
                return toList(expected).stream().noneMatch(v -> equal(actual, v));
            case "like":
            case "not like":
                return actual != null && actual.toString().matches(("\\Q" + expected + "\\E")
                        .replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q")) == "like".equals(cp);
            default:
                if (!cp.matches("[<>]=?")) {
                    throw new IllegalArgumentException("unknown compare operator " + cp);
                }
                if (actual == null || expected == null) {
                    return false;
                }
                int c = compare(actual, expected);
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
        }
    }

    private static List<Object> toList(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private static Object norm(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value instanceof String && ((String) value).trim().isEmpty()) {
            return "";
        }
        return value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Date ? value : value.toString();
    }

    private static Boolean bool(Object value) {
        String text = value.toString();
        return "1".equals(text) || "true".equals(text) ? Boolean.TRUE
                : "0".equals(text) || "false".equals(text) ? Boolean.FALSE : null;
    }

    private static BigDecimal number(Object value) {
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean equal(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = bool(a);
            return x != null && x.equals(bool(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            return x != null && y != null && x.compareTo(y) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean matches(MainEntityType type, QFilter[] filters, DynamicObject header,
            Map<String, DynamicObject> rows) {
        for (QFilter filter : filters) {
            if (filter != null && !test(type, filter, header, rows)) {
                return false;
            }
        }
        return true;
    }

    /** Every combination of rows of the given entries for which the filters hold. */
    private static List<Map<String, DynamicObject>> matchingRows(MainEntityType type, QFilter[] filters,
            DynamicObject header, List<String> entries, Set<String> filtered) {
        List<Map<String, DynamicObject>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (String entry : entries) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            DynamicObjectCollection rows = header.getDynamicObjectCollection(entry);
            for (Map<String, DynamicObject> combo : combos) {
                if (rows.isEmpty() && !filtered.contains(entry)) {
                    next.add(combo);
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> more = new LinkedHashMap<>(combo);
                    more.put(entry, row);
                    next.add(more);
                }
            }
            combos = next;
        }
        combos.removeIf(combo -> !matches(type, filters, header, combo));
        return combos;
    }

    private static QFilter[] orEmpty(QFilter[] filters) {
        return filters == null ? new QFilter[0] : filters;
    }

    /** Whole records that the filters match, in the given order. */
    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        filters = orEmpty(filters);
        Set<String> named = new LinkedHashSet<>();
        for (QFilter filter : filters) {
            namedEntries(type, filter, named);
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : all(entity)) {
            if (!matchingRows(type, filters, record, new ArrayList<>(named), named).isEmpty()) {
                result.add(record);
            }
        }
        sort(type, result, orderBy, null);
        return result;
    }

    /** Flat rows keyed by the selected strings as written: one a record, or one a matching entry row. */
    public static DynamicObjectCollection queryRows(String entity, String selects, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        filters = orEmpty(filters);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        Map<String, Path> paths = new LinkedHashMap<>();
        Set<String> filtered = new LinkedHashSet<>();
        for (QFilter filter : filters) {
            namedEntries(type, filter, filtered);
        }
        Set<String> entries = new LinkedHashSet<>(filtered);
        for (String select : selects.split(",")) {
            select = select.trim();
            if (!select.isEmpty()) {
                Path path = path(type, select);
                paths.put(select, path);
                rowType.getProperties().add(FieldProp.create(select, "flat", null, select));
                if (path.entry != null) {
                    entries.add(path.entry);
                }
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject record : all(entity)) {
            for (Map<String, DynamicObject> combo : matchingRows(type, filters, record, new ArrayList<>(entries),
                    filtered)) {
                DynamicObject row = new DynamicObject(rowType);
                for (Map.Entry<String, Path> path : paths.entrySet()) {
                    row.getValues().put(path.getKey(), value(path.getValue(), record, combo));
                }
                row.getValues().put("__header", record);
                row.getValues().put("__rows", combo);
                rows.add(row);
            }
        }
        sort(type, rows, orderBy, paths);
        for (DynamicObject row : rows) {
            row.getValues().remove("__header");
            row.getValues().remove("__rows");
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static void sort(MainEntityType type, List<DynamicObject> list, String orderBy, Map<String, Path> flat) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String term : orderBy.split(",")) {
            String[] parts = term.trim().split("\\s+");
            Path path = path(type, parts[0]);
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<DynamicObject> one = (x, y) -> {
                Object a = flat == null ? value(path, x, new LinkedHashMap<>())
                        : value(path, (DynamicObject) x.getValues().get("__header"),
                                (Map<String, DynamicObject>) x.getValues().get("__rows"));
                Object b = flat == null ? value(path, y, new LinkedHashMap<>())
                        : value(path, (DynamicObject) y.getValues().get("__header"),
                                (Map<String, DynamicObject>) y.getValues().get("__rows"));
                int c = a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b);
                return desc ? -c : c;
            };
            order = order == null ? one : order.thenComparing(one);
        }
        list.sort(order);
    }

    /** Deletes the records that the filters match; answers how many went. */
    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject record : query(entity, filters, null)) {
            count += delete(entity, record.getPkValue()) ? 1 : 0;
        }
        return count;
    }
}
