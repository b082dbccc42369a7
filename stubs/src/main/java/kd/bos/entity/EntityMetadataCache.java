// Stand-in for the Cosmic platform's metadata cache (kd.bos): reads metadata/<number>.meta from the classpath, in the
// plain format of STANDIN.md section 1: a header line "<number> <appId> <long|string> <display name>", then a line
// "<key> <kind> [<target>] [<display name>]" a field, "<entry>.<key> ..." for the fields of an entry.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.FieldProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = find(number);
        if (type == null) {
            throw new IllegalArgumentException("entity metadata not found: " + number);
        }
        return type;
    }

    /** The entity type, or null when no metadata file names it. */
    public static MainEntityType find(String number) {
        if (number == null) {
            return null;
        }
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            type = load(number);
            if (type != null) {
                TYPES.put(number, type);
            }
        }
        return type;
    }

    private static MainEntityType load(String number) {
        // This stub builds each type from a classpath file metadata/<number>.meta, while the
        // platform loads entity metadata that is designed and deployed through its own metadata
        // service.
        InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + number + ".meta");
        if (in == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            MainEntityType type = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", type == null ? 4 : 3);
                if (type == null) {
                    type = new MainEntityType(parts[0]);
                    type.appId = parts[1];
                    type.stringPk = "string".equals(parts[2]);
                    type.displayName = new LocaleString(parts.length > 3 ? parts[3] : parts[0]);
                    continue;
                }
                addField(type, parts);
            }
            return type;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addField(EntityType type, String[] parts) {
        String key = parts[0];
        String kind = parts[1];
        String rest = parts.length > 2 ? parts[2] : null;
        String target = null;
        if ("basedata".equals(kind) || "mulbasedata".equals(kind)) {
            String[] targetAndName = rest.split("\\s+", 2);
            target = targetAndName[0];
            rest = targetAndName.length > 1 ? targetAndName[1] : null;
        }
        int dot = key.indexOf('.');
        EntityType owner = type;
        if (dot > 0) {
            owner = ((FieldProp) type.getProperty(key.substring(0, dot))).getItemType();
            key = key.substring(dot + 1);
        }
        String displayName = rest == null ? key : rest;
        FieldProp prop = FieldProp.create(key, kind, target, displayName);
        if (prop.isCollection()) {
            EntryType rowType = new EntryType(key);
            rowType.appId = type.appId;
            rowType.displayName = prop.getDisplayName();
            if ("mulbasedata".equals(kind)) {
                rowType.getProperties().add(FieldProp.create("fbasedataid", "basedata", target, "fbasedataid"));
                rowType.getProperties().add(FieldProp.create("fbasedataid_id", "bigint", null, "fbasedataid_id"));
            }
            prop.setItemType(rowType);
        }
        owner.getProperties().add(prop);
    }
}
