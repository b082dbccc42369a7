/*
 * Checks FetchConfigHelper's writes to config items (hsbs_fetchconfigitem). It covers replacing a
 * config's items, switching their enable flag, and deleting configs together with their items.
 * Each test first sets a RequestContext user, whose id the helper writes into creator and
 * modifier. Rows are created directly through SWCDataServiceHelper and read back through ITEMS,
 * filtered on the field that holds the owning config id.
 */
package kd.swc.hsbs.business.basedata.fetchconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class FetchConfigSaveTest {

    /**
     * One helper, shared by both tests, reads config items back.
     */
    private static final SWCDataServiceHelper ITEMS = new SWCDataServiceHelper("hsbs_fetchconfigitem");

    private static long save(String entity, Object... values) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject object = helper.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        helper.saveOne(object);
        return object.getLong("id");
    }

    /**
     * Builds the key/value maps the save methods take. Keys are camel case for saveFetchConfigItem
     * but are field names for updateFetchConfigItem.
     */
    private static Map<String, Object> map(Object... values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            map.put((String) values[i], values[i + 1]);
        }
        return map;
    }

    private static DynamicObject[] itemsOf(String field, long configId) {
        // Returns every config item whose given config field equals the id. The test expects them
        // in save order.
        return ITEMS.query("", new QFilter[] {new QFilter(field, "=", configId)});
    }

    private static List<Long> fetchItems(DynamicObject[] items) {
        List<Long> ids = new ArrayList<>();
        Arrays.stream(items).forEach(item -> ids.add(item.getLong("fetchitem")));
        return ids;
    }

    @Test
    void saveAndReplaceItems() {
        // User 42 becomes the creator and modifier of the rows the helper writes.
        RequestContext.set(new RequestContext(42L));
        long a = save("hsbs_fetchitem", "name", "A");
        long b = save("hsbs_fetchitem", "name", "B");
        long r = save("hsbs_resultfetchconfig", "name", "R");
        long other = save("hsbs_resultfetchconfig", "name", "R2");
        // R and R2 each start with one item, A; only R's items are to be replaced.
        save("hsbs_fetchconfigitem", "resultfetchconfig", r, "fetchitem", a, "configtype", "1");
        save("hsbs_fetchconfigitem", "resultfetchconfig", other, "fetchitem", a, "configtype", "1");
        long before = System.currentTimeMillis();
        FetchConfigHelper.saveFetchConfigItem(Arrays.asList(
                map("fetchConfigId", r, "fetchFieldEntryId", 7L, "fetchitem", b, "enable", "1", "configType", "1"),
                map("fetchConfigId", r, "fetchFieldEntryId", 8L, "fetchitem", a, "enable", "1", "configType", "1")));
        DynamicObject[] saved = itemsOf("resultfetchconfig", r);
        // R's old row for A is gone; the new rows for B and A appear in the order given.
        assertEquals(Arrays.asList(b, a), fetchItems(saved));
        assertEquals(42L, saved[0].getLong("creator"));
        assertEquals(42L, saved[0].getLong("modifier"));
        assertEquals(7L, saved[0].getLong("fetchfieldentry"));
        // createtime is stamped at save time, so it is not earlier than the clock read before the
        // call.
        assertTrue(saved[0].getDate("createtime").getTime() >= before);
        assertEquals(1, itemsOf("resultfetchconfig", other).length);

        long f = save("hsbs_fetchconfig", "name", "F");
        save("hsbs_fetchconfigitem", "fetchconfig", f, "fetchitem", a, "configtype", "0");
        // The second argument names the config field, and the maps give the config id under that
        // same key.
        FetchConfigHelper.updateFetchConfigItem(Collections.singletonList(
                map("fetchconfig", f, "fetchitem", b, "enable", "0", "configType", "0")), "fetchconfig");
        DynamicObject[] replaced = itemsOf("fetchconfig", f);
        assertEquals(Collections.singletonList(b), fetchItems(replaced));
        assertEquals("0", replaced[0].getString("enable"));
        // The replacement row gets user 42 as its creator too.
        assertEquals(42L, replaced[0].getLong("creator"));

        // Only R's items are deleted; R2's row stays.
        FetchConfigHelper.deleteResultFetchConfigItem(r);
        assertEquals(0, itemsOf("resultfetchconfig", r).length);
        assertEquals(1, itemsOf("resultfetchconfig", other).length);
    }

    @Test
    void switchEnableAndDeleteConfigs() {
        RequestContext.set(new RequestContext(43L));
        long f1 = save("hsbs_fetchconfig", "name", "F1", "enable", "0");
        long f2 = save("hsbs_fetchconfig", "name", "F2", "enable", "1");
        long c = save("hsbs_custfetchconfig", "name", "C");
        // f1 gets two items and f2 one, all enabled and with modifier 1.
        for (long config : new long[] {f1, f1, f2}) {
            save("hsbs_fetchconfigitem", "fetchconfig", config, "configtype", "0", "enable", "1", "modifier", 1L);
        }
        save("hsbs_fetchconfigitem", "custfetchconfig", c, "configtype", "2", "enable", "1");
        // Only f1's items change: enable goes to "0" and modifier to user 43.
        FetchConfigHelper.updateFetchConfigItemEnable("0", Collections.singletonList(f1), "0");
        for (DynamicObject item : itemsOf("fetchconfig", f1)) {
            assertEquals("0", item.getString("enable"));
            assertEquals(43L, item.getLong("modifier"));
        }
        assertEquals("1", itemsOf("fetchconfig", f2)[0].getString("enable"));
        // The batch call, with config type "2", works on the plugin config's items.
        FetchConfigHelper.batchUpdateFetchConfigItemEnable("0", Collections.singletonList(c), "2");
        assertEquals("0", itemsOf("custfetchconfig", c)[0].getString("enable"));
        // f2's item still has modifier 1, so neither update touched it.
        assertEquals(1L, itemsOf("fetchconfig", f2)[0].getLong("modifier"));

        // f2 is enabled, so not every listed config goes: false, while f1 and its disabled items go
        assertFalse(FetchConfigHelper.deleteFetchConfig(Arrays.asList(f1, f2), "0"));
        assertEquals(0, itemsOf("fetchconfig", f1).length);
        assertEquals(1, itemsOf("fetchconfig", f2).length);
        assertTrue(new SWCDataServiceHelper("hsbs_fetchconfig").queryOne(f2) != null);
        // Passing "1" for the same enabled config returns true and removes its items.
        assertTrue(FetchConfigHelper.deleteFetchConfig(Collections.singletonList(f2), "1"));
        assertEquals(0, itemsOf("fetchconfig", f2).length);
    }
}
