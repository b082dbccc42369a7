/*
 * Saves item properties, items and item groups, then checks what the service reads from them. This
 * covers property lengths, property details of extended items and each item's widest submit date
 * and value range over its groups.
 */
package kd.swc.hsbs.service;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class BizItemServiceTest {

    /**
     * The first save stores the extra pairs and gives the id; the second adds the name "P" plus
     * the data type, the status and the enabled flag.
     */
    private static long prop(long dataType, String status, Object... kv) {
        DynamicObject p = save("hsbs_bizitemprop", kv);
        p.set("name", "P" + dataType);
        p.set("datatype", dataType);
        p.set("status", status);
        p.set("enable", "1");
        new SWCDataServiceHelper("hsbs_bizitemprop").saveOne(p);
        return p.getLong("id");
    }

    /** A record with one entry row per given row of key/value pairs. */
    private static long withRows(String entity, String entry, Object[][] rows, Object... kv) {
        // Saving first gives the record its key; the rows are then added and stored with a second
        // save.
        DynamicObject o = save(entity, kv);
        for (Object[] r : rows) {
            DynamicObject row = o.getDynamicObjectCollection(entry).addNew();
            for (int i = 0; i < r.length; i += 2) {
                row.set((String) r[i], r[i + 1]);
            }
        }
        new SWCDataServiceHelper(entity).saveOne(o);
        return o.getLong("id");
    }

    /**
     * Day n is n times 86,400,000 ms after the epoch, so d(1) is one day after it; the long factor
     * keeps the product from overflowing int.
     */
    private static Date d(int day) {
        return new Date(day * 86400000L);
    }

    @Test
    void propertyLengthsInfoAndGroupRanges() {
        long text = prop(1030L, "C", "datalength", 20);
        long dec = prop(1010L, "C", "scalelimit", 2, "minvalue", BigDecimal.ONE, "maxvalue", BigDecimal.TEN);
        long date = prop(1050L, "C", "earliestdate", d(1), "lastdate", d(9));
        long saved = prop(1030L, "A");
        long noLen = prop(1030L, "C", "datalength", null);
        BizItemService service = new BizItemService();
        // noLen has no length and is left out of the map.
        assertEquals(Collections.singletonMap(text, 20), service.batchGetBizItemPropDataLen(Arrays.asList(text, noLen)));

        Object[][] props = {{"bizitemprop", text}, {"bizitemprop", dec}, {"bizitemprop", date}, {"bizitemprop", saved}};
        // All three items list the same four properties; only item has the extended flag with
        // classification 0.
        long item = withRows("hsbs_bizitem", "bizitempropentry", props, "isextprop", true, "classification", "0");
        long cls1 = withRows("hsbs_bizitem", "bizitempropentry", props, "isextprop", true, "classification", "1");
        long noExt = withRows("hsbs_bizitem", "bizitempropentry", props);
        Map<Long, List<Map<String, Object>>> info = service.getBizItemPropInfo(Arrays.asList(item, cls1, noExt));
        // cls1, with classification 1, and noExt, without the flag, get no entry.
        assertEquals(Collections.singleton(item), info.keySet());
        List<Map<String, Object>> list = info.get(item);
        // saved is in status A and is left out, leaving text, dec and date in row order.
        assertEquals(3, list.size());
        // Data type 1030 reads as "text", 1010 as "decimal" and 1050 as "date".
        assertEquals(Arrays.asList(text, "P1030", "text", 20), Arrays.asList(list.get(0).get("bizItemPropId"),
                list.get(0).get("bizItemPropName"), list.get(0).get("dataType"), list.get(0).get("dataLength")));
        assertEquals(Arrays.asList("decimal", 2, BigDecimal.ONE, BigDecimal.TEN), Arrays.asList(list.get(1)
                .get("dataType"), list.get(1).get("scaleLimit"), list.get(1).get("minValue"), list.get(1).get("maxValue")));
        assertEquals(Arrays.asList("date", d(1), d(9)), Arrays.asList(list.get(2).get("dataType"),
                list.get(2).get("earliestDate"), list.get(2).get("lastDate")));

        // the widest range over the rows of enabled audited groups; a disabled group does not count
        withRows("hsbs_bizitemgroup", "entryentity", new Object[][] {{"bizitem", item, "submitstartdate", d(5),
            "submitenddate", d(20), "submitminvalue", new BigDecimal(5), "submitmaxvalue", new BigDecimal(8)},
            {"bizitem", cls1, "submitstartdate", d(0), "submitminvalue", new BigDecimal(-5)}}, "enable", "1", "status", "C");
        withRows("hsbs_bizitemgroup", "entryentity", new Object[][] {{"bizitem", item, "submitstartdate", d(3),
            "submitenddate", d(10), "submitminvalue", new BigDecimal(2), "submitmaxvalue", new BigDecimal(12)}},
                "enable", "1", "status", "C");
        withRows("hsbs_bizitemgroup", "entryentity", new Object[][] {{"bizitem", item, "submitstartdate", d(1),
            "submitenddate", d(99), "submitminvalue", new BigDecimal(-9), "submitmaxvalue", new BigDecimal(99)}},
                "enable", "0", "status", "C");
        // Results are written into the map passed in, keyed by item id.
        Set<Long> items = new HashSet<>(Collections.singleton(item));
        Map<Long, Map<String, Date>> dates = new HashMap<>();
        service.getBizItemGroupSubmitDate(items, dates);
        // Start is the earlier of 5 and 3, and end the later of 20 and 10; the disabled group's 1
        // and 99 do not count.
        assertEquals(Arrays.asList(d(3), d(20)), Arrays.asList(dates.get(item).get("submitStartDate"),
                dates.get(item).get("submitEndDate")));
        Map<Long, Map<String, BigDecimal>> values = new HashMap<>();
        service.getBizItemGroupSubmitVal(items, values);
        // The minimum is the lower of 5 and 2, and the maximum the higher of 8 and 12.
        assertEquals(Arrays.asList(new BigDecimal(2), new BigDecimal(12)), Arrays.asList(values.get(item)
                .get("submitMinValue"), values.get(item).get("submitMaxValue")));
    }
}
