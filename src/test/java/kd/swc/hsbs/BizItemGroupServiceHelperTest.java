/*
 * Checks BizItemGroupServiceHelper on three groups that share one business item. The groups differ
 * only in enable and status: only the enabled group with status "C" is returned, with the item's
 * fields flattened into a map. The test then marks two groups as audited and reads one group's
 * style settings.
 */
package kd.swc.hsbs;

import static kd.swc.hsbs.business.task.TaskRun.load;
import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class BizItemGroupServiceHelperTest {

    /**
     * The group is named "G" plus enable plus status, so group("1", "C", item) is named "G1C". The
     * entry row holding the item is added to the saved object, and the object is saved a second
     * time to store it.
     */
    private static long group(String enable, String status, DynamicObject item) {
        DynamicObject g = save("hsbs_bizitemgroup", "name", "G" + enable + status, "enable", enable, "status", status,
                "transalarymode", "1", "modeltype", "2", "currencyfilltype", "3", "sysfillcurrency", 7L);
        g.getDynamicObjectCollection("entryentity").addNew().set("bizitem", item);
        new SWCDataServiceHelper("hsbs_bizitemgroup").saveOne(g);
        return g.getLong("id");
    }

    @SuppressWarnings("unchecked")
    @Test
    void enabledAuditedGroupsWithItemsAuditMarkAndStyle() {
        Date d1 = new Date(1000L);
        Date d2 = new Date(2000L);
        // isminvalnull is not set here, so the expected map below expects its default, false.
        DynamicObject item = save("hsbs_bizitem", "minvalue", BigDecimal.ONE, "maxvalue", BigDecimal.TEN,
                "ismaxvalnull", true, "earliestdate", d1, "lastdate", d2, "datatype", 1010L, "datalength", 12,
                "cycle", true, "enable", "1", "status", "C", "maxinputtime", 3, "multipleinput", true);
        // Currencies 7 and 8 go into a multi-basedata collection after the first save, so the item
        // is saved again.
        for (long currency : new long[] {7L, 8L}) {
            item.getDynamicObjectCollection("currency").addNew().set("fbasedataid_id", currency);
        }
        new SWCDataServiceHelper("hsbs_bizitem").saveOne(item);
        // g1 is enabled and audited ("C"), g2 is disabled, and g3 is enabled but has status "A".
        // Only g1 passes the filter below.
        long g1 = group("1", "C", item);
        long g2 = group("0", "C", item);
        long g3 = group("1", "A", item);
        BizItemGroupServiceHelper helper = new BizItemGroupServiceHelper();

        Map<String, Object> data = helper.getBizItemGroupData(Arrays.asList(g1, g2, g3));
        assertEquals(true, data.get("success"));
        List<Map<String, Object>> groups = (List<Map<String, Object>>) data.get("result");
        assertEquals(1, groups.size());
        Map<String, Object> g = groups.get(0);
        // The group map uses the entity's field names; the name "G1C" comes from group().
        assertEquals(Arrays.asList(g1, "G1C", "1", "2"),
                Arrays.asList(g.get("id"), g.get("name"), g.get("transalarymode"), g.get("modeltype")));
        Map<String, Object> expected = new HashMap<>();
        // In the flattened item, datatype comes back as datatypeid and the currency collection as
        // currencyid, a list of ids in entry order.
        Object[] kv = {"bizitemid", item.getLong("id"), "minvalue", BigDecimal.ONE, "maxvalue", BigDecimal.TEN,
            "isminvalnull", false, "ismaxvalnull", true, "lastdate", d2, "earliestdate", d1, "datatypeid", 1010L,
            "datalength", 12, "cycle", true, "enable", "1", "status", "C", "maxinputtime", 3, "multipleinput", true,
            "currencyid", Arrays.asList(7L, 8L)};
        for (int i = 0; i < kv.length; i += 2) {
            expected.put((String) kv[i], kv[i + 1]);
        }
        assertEquals(Arrays.asList(expected), g.get("bizitem"));

        // Only the listed ids get isaudit set, so g3 stays false even though it is enabled.
        helper.updateSuccessAuditDatas(Arrays.asList(g1, g2));
        assertTrue(load("hsbs_bizitemgroup", g1).getBoolean("isaudit") && load("hsbs_bizitemgroup", g2)
                .getBoolean("isaudit") && !load("hsbs_bizitemgroup", g3).getBoolean("isaudit"));

        DynamicObject style = helper.getStyleSettingById(g1);
        // The style row exposes modeltype, currencyfilltype, and the id of sysfillcurrency as
        // saved by group().
        assertEquals(Arrays.asList("2", "3", 7L), Arrays.asList(style.getString("modeltype"),
                style.getString("currencyfilltype"), style.getLong("sysfillcurrency.id")));
    }
}
