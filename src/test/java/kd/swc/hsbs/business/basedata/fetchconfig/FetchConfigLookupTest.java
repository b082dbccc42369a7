/*
 * Saves one shared data set before all tests and checks FetchConfigHelper's look-ups of fetch
 * items, configs and codes against it. Six items, with codes "c1" to "c6", are spread over a
 * calculation config, a plugin config, a result config, a disabled config item and a config item
 * with blank type. A further config, FR, refers to item 2 by code. The static fields hold the
 * saved ids so that every test can compare results through items(...), and ids(...) reads one long
 * field from each returned row. In most expected lists, disabled item 5 is absent.
 */
package kd.swc.hsbs.business.basedata.fetchconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class FetchConfigLookupTest {

    /**
     * Slot 0 is never filled, so item[i] is the id of the item coded "c" + i.
     */
    private static long[] item = new long[7];
    private static long f1;
    private static long f2;
    private static long c1;
    private static long r1;
    private static long dataType;

    private static DynamicObject create(String entity, Object... values) {
        DynamicObject object = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        return object;
    }

    private static long save(DynamicObject object) {
        new SWCDataServiceHelper(object.getDataEntityType().getName()).saveOne(object);
        return object.getLong("id");
    }

    private static long save(String entity, Object... values) {
        return save(create(entity, values));
    }

    /**
     * Maps item numbers to saved ids in the given order; for example items(1, 3) is [item[1],
     * item[3]].
     */
    private static List<Long> items(int... indexes) {
        List<Long> ids = new ArrayList<>();
        Arrays.stream(indexes).forEach(i -> ids.add(item[i]));
        return ids;
    }

    private static List<Long> ids(DynamicObject[] objects, String field) {
        List<Long> ids = new ArrayList<>();
        Arrays.stream(objects).forEach(o -> ids.add(o.getLong(field)));
        return ids;
    }

    /**
     * Items 1..6 (code "c1".."c6"): 1 in calculation config F1 of dimensionality 1, 2 in F2 (dimensionality 2),
     * 3 in plugin config C1 (dimensionality 2), 4 in result config R1 (start item 4), 5 in F2 but disabled,
     * 6 enabled with no config type. Config FR compares with item 2.
     */
    @BeforeAll
    static void records() {
        // All items share this data type with storage type "2", which selectDyObjByType reads back
        // below.
        dataType = save("hsbs_datatype", "storagetype", "2");
        for (int i = 1; i <= 6; i++) {
            // Item i has country 1000 + i, so c2 has country 1002.
            item[i] = save("hsbs_fetchitem", "name", "I" + i, "uniquecode", "c" + i, "areatype", "1",
                    "country", 1000L + i, "datatype", dataType);
        }
        f1 = save("hsbs_fetchconfig", "name", "F1", "enable", "1", "dimensionality", "1", "calculationfetch", true);
        f2 = save("hsbs_fetchconfig", "name", "F2", "enable", "1", "dimensionality", "2");
        DynamicObject fr = create("hsbs_fetchconfig", "name", "FR", "enable", "1");
        DynamicObject row = fr.getDynamicObjectCollection("relationentity").addNew();
        row.set("valuetype", "ftitem");
        row.set("comparevalue", "c2");
        save(fr);
        DynamicObject cust = create("hsbs_custfetchconfig", "name", "C1", "enable", "1", "dimensionality", "2");
        DynamicObject input = cust.getDynamicObjectCollection("inputfieldentry").addNew();
        input.set("inputparamitemtype", "2");
        input.set("inputparamfetchitem", item[3]);
        c1 = save(cust);
        r1 = save("hsbs_resultfetchconfig", "name", "R1", "enable", "1", "startitem", item[4]);
        // Each row is {item number, config field, config id, config type, enable}. Item 5 is
        // disabled in F2, and item 6 has config 0 and a blank type.
        Object[][] uses = {{1, "fetchconfig", f1, "0", "1"}, {2, "fetchconfig", f2, "0", "1"},
            {3, "custfetchconfig", c1, "2", "1"}, {4, "resultfetchconfig", r1, "1", "1"},
            {5, "fetchconfig", f2, "0", "0"}, {6, "fetchconfig", 0L, "", "1"}};
        for (Object[] use : uses) {
            save("hsbs_fetchconfigitem", "fetchitem", item[(Integer) use[0]], use[1], use[2], "configtype", use[3],
                    "enable", use[4]);
        }
    }

    @Test
    void relatedFetchItems() {
        // Every enabled config item counts, including item 6 with its blank type; the disabled
        // item 5 does not.
        assertEquals(items(1, 2, 3, 4, 6), FetchConfigHelper.getRelatedFetchItemId());
        DynamicObject info = FetchConfigHelper.getRelatedFetchItemInfo(new QFilter("fetchitem", "=", item[2]), "id");
        assertEquals(f2, info.getLong("fetchconfig"));
        // Item 5's only config item is disabled, so no row is found.
        assertNull(FetchConfigHelper.getRelatedFetchItemInfo(new QFilter("fetchitem", "=", item[5]), "id"));
        // Dimensionality "0" returns items 2, 3 and 4, leaving out item 1 of F1 and item 6. "2"
        // returns the two items of dimensionality-2 configs, and "1" returns item 1.
        assertEquals(items(2, 3, 4), FetchConfigHelper.getRelatedFetchItemIdByDimensionality("0"));
        assertEquals(items(2, 3), FetchConfigHelper.getRelatedFetchItemIdByDimensionality("2"));
        assertEquals(items(1), FetchConfigHelper.getRelatedFetchItemIdByDimensionality("1"));
        // The config's own items are left out. Passing 0 yields the same as passing F2's id, with
        // item 2 included.
        assertEquals(items(1, 3, 4), FetchConfigHelper.getRelatedFetchItemIdByFetchConfigId(f2));
        assertEquals(items(1, 2, 3, 4), FetchConfigHelper.getRelatedFetchItemIdByFetchConfigId(0L));
        // The map is keyed by item id and holds only items with an enabled config item; each row
        // reaches the config name through the config field the item uses.
        Map<Long, DynamicObject> related = FetchConfigHelper.getRelatedFetchItemList(items(1, 3, 5));
        assertEquals(new HashSet<>(items(1, 3)), related.keySet());
        assertEquals("F1", related.get(item[1]).getString("fetchconfig.name"));
        assertEquals("C1", related.get(item[3]).getString("custfetchconfig.name"));

        // Returns unique codes rather than ids. An empty dimensionality gives c1 to c4, without
        // item 6.
        assertEquals(Collections.singletonList("c1"), FetchConfigHelper.selectRelatedFetchItem("1"));
        assertEquals(Arrays.asList("c2", "c3", "c4"), FetchConfigHelper.selectRelatedFetchItem("2"));
        assertEquals(Arrays.asList("c1", "c2", "c3", "c4"), FetchConfigHelper.selectRelatedFetchItem(""));

        assertEquals(items(1), FetchConfigHelper.selectRelatedFetchItemIdList(new QFilter("name", "=", "F1")));
        // "%1" matches F1, C1 and R1, so the items of all three config kinds come back. "not like"
        // leaves only F2's item 2.
        assertEquals(items(1, 3, 4), FetchConfigHelper.selectRelatedFetchItemIdList(new QFilter("name", "like", "%1")));
        assertEquals(items(2), FetchConfigHelper.selectRelatedFetchItemIdList(new QFilter("name", "not like", "%1")));
        // A filter on the field "n" gives every enabled item, and a null filter gives an empty
        // list.
        assertEquals(items(1, 2, 3, 4, 6), FetchConfigHelper.selectRelatedFetchItemIdList(new QFilter("n", "=", "EMPTY")));
        assertTrue(FetchConfigHelper.selectRelatedFetchItemIdList(null).isEmpty());
    }

    @Test
    void fetchItemsByCodeAndId() {
        // The unknown code "x" yields no row, so two rows come back and the second is c2.
        List<DynamicObject> sp = FetchConfigHelper.getFetchSpItemDyObjList(Arrays.asList("c1", "c2", "x"), "hsbs_fetchitem");
        assertEquals(2, sp.size());
        assertEquals("1", sp.get(1).getString("areatype"));
        assertEquals(1002L, sp.get(1).getLong("country.id"));
        DynamicObject typed = FetchConfigHelper.selectDyObjByType(item[1], "hsbs_fetchitem");
        assertEquals("2", typed.getString("datatype.storagetype"));
        assertEquals("c1", typed.getString("uniquecode"));
        // FR is named because its compare value is c2, even though FR has no config item.
        assertEquals(new HashSet<>(Arrays.asList("F1", "F2", "FR")),
                new HashSet<>(FetchConfigHelper.getRelateConfigNameByItemId(items(1, 2))));
        assertEquals("c3", FetchConfigHelper.getItemUniqueCodeByEntityAndId("hsbs_fetchitem", item[3]));
        // A missing id gives "" rather than null.
        assertEquals("", FetchConfigHelper.getItemUniqueCodeByEntityAndId("hsbs_fetchitem", -1L));
        // Codes separated by ";" become ids joined with ";". Unknown or empty input gives "".
        assertEquals(item[1] + ";" + item[2], FetchConfigHelper.getItemIdByEntityAndUniquecode("hsbs_fetchitem", "c1;c2"));
        assertEquals("", FetchConfigHelper.getItemIdByEntityAndUniquecode("hsbs_fetchitem", "x"));
        assertEquals("", FetchConfigHelper.getItemIdByEntityAndUniquecode("hsbs_fetchitem", ""));
    }

    @Test
    void instanceSelects() {
        FetchConfigHelper helper = new FetchConfigHelper();
        // c1 is a plugin config id, and only the two hsbs_fetchconfig rows come back.
        assertEquals(Arrays.asList(f1, f2), ids(helper.selectFetchConfigList(Arrays.asList(f1, f2, c1)), "id"));
        assertEquals(items(2), ids(helper.selectFetchItemList(Collections.singletonList(f2)), "fetchitem"));
        // c5's only config item is disabled, so only item 1 is returned.
        assertEquals(items(1), ids(helper.selectFetchItemListByCode(Arrays.asList("c1", "c5")), "fetchitem"));
        assertEquals(items(3), ids(helper.selectFetchItemListByCustId(Collections.singletonList(c1)), "fetchitem"));
        assertEquals(Collections.singletonList(r1), ids(helper.selectResultFetchConfigList(items(4)), "id"));
        // Item 3 is no result config's start item, so the array is empty, not null.
        assertEquals(0, helper.selectResultFetchConfigList(items(3)).length);
        assertEquals(Collections.singletonList(c1), ids(helper.selectCustFetchConfigList(Arrays.asList(c1, f1)), "id"));
        assertEquals(Collections.singletonList(c1), ids(helper.selectCustFetchConfigEntityList(items(3)), "id"));
        // The answer maps each config name to the item name it refers to by code; only FR compares
        // with c2, and nothing refers to c1.
        assertEquals(Collections.singletonMap("FR", "I2"), FetchConfigHelper.selectFetchConfigEntityList(items(2, 1)));
    }
}
