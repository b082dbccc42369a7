/*
 * Checks DataReaderHelper against the metadata of a sample entity and of the pay subject.
 * getPropertyClassMap returns three maps keyed by field path: codeMap holds type codes, nameMap
 * display names, and sourceMap the entities that references point to. getBaseDataKeySet returns
 * the field keys treated as base data ids.
 */
package kd.swc.hsbs.business.datareader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

class DataReaderHelperTest {

    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        // Arguments are read as key, value pairs, so an odd count fails on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** test_datareader (src/test/resources/metadata): a sample entity of the data reader with each kind of field. */
    @Test
    void fieldTypeNameAndSourceMapsAndBaseDataKeys() {
        MainEntityType type = EntityMetadataCache.getDataEntityType("test_datareader");
        Map<String, EntityType> types = new LinkedHashMap<>();
        types.put("test_datareader", type);
        // The entry entity's item type is added under its own key, so its fields appear with that
        // prefix, as in entryentity.remark.
        types.put("entryentity", ((FieldProp) type.getProperty("entryentity")).getItemType());
        Map<String, Map<String, String>> maps = DataReaderHelper.getPropertyClassMap(types);
        // Both status and flag map to enum, and boid and lawuse map to id. The reference's
        // subfields get their own codes under lawuse.
        assertEquals(map("id", "id", "name", "text", "status", "enum", "flag", "enum", "bizdate", "date", "amount", "num",
                "boid", "id", "lawuse", "id", "lawuse.number", "text", "orgcount", "num",
                "lawuse.opitemid", "num", "lawuse.rellawentityid", "num",
                "entryentity.remark", "text"), maps.get("codeMap"));
        Map<String, String> names = maps.get("nameMap");
        // A subfield's name joins the reference's name and the field's name with a dot. The lawuse
        // reference itself is named id here.
        assertEquals(Arrays.asList("名称", "业务对象", "id", "法人使用.业务对象", "备注"), Arrays.asList(names.get("name"),
                names.get("boid"), names.get("lawuse"), names.get("lawuse.number"), names.get("entryentity.remark")));
        // Only the lawuse reference has a source, keyed as lawuse.id rather than lawuse.
        assertEquals(map("lawuse.id", "hbss_lawentityuse"), maps.get("sourceMap"));

        // For the sample entity the set holds bo rather than boid, plus lawuse, its two numeric
        // subfields and orgcount.
        assertEquals(new HashSet<>(Arrays.asList("id", "bo", "lawuse", "lawuse.opitemid", "lawuse.rellawentityid",
                "orgcount")),
                DataReaderHelper.getBaseDataKeySet(type.getFields().values()));

        // a long field is a decimal property too: boid of the pay subject is bigint
        MainEntityType paySubject = EntityMetadataCache.getDataEntityType("hsbs_paysubject");
        assertEquals("id", DataReaderHelper.getPropertyClassMap(Collections.singletonMap("hsbs_paysubject", paySubject))
                .get("codeMap").get("boid"));
        assertTrue(DataReaderHelper.getBaseDataKeySet(paySubject.getFields().values()).contains("boid"));
    }
}
