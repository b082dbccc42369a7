/*
 * Builds fetch items, config items and match entries directly and checks FetchConfigHelper's
 * static checks on them. The checks cover the item-cycle walk and its depth limit, items also used
 * by other configs, and the enable rules of result configs. The quote messages that name the
 * configs referring to an item are checked as well. create fills any entity from name/value pairs,
 * and the two save overloads store through a helper made for the object's own entity and return
 * the new id. Chains link each item to the next through a config item whose fetchfieldentry points
 * at a match entry.
 */
package kd.swc.hsbs.business.basedata.fetchconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;

class FetchConfigCheckTest {

    /**
     * values alternate field name and value, so the array needs an even length; a trailing odd
     * name would fail on values[i + 1].
     */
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

    private static long item(String name) {
        // The unique code is the lower-cased name, so item("Cyc1") has code "cyc1", which the
        // relation entries below compare with.
        return save("hsbs_fetchitem", "name", name, "uniquecode", name.toLowerCase());
    }

    /** A config item of the fetch item in config (type 0) or plugin config (type 2). */
    private static long use(long fetchItem, String type, long config, String enable, long entryId) {
        // Type "0" stores the config in fetchconfig; any other type stores it in custfetchconfig.
        // entryId goes into fetchfieldentry.
        return save("hsbs_fetchconfigitem", "fetchitem", fetchItem, "configtype", type, "0".equals(type)
                ? "fetchconfig" : "custfetchconfig", config, "enable", enable, "fetchfieldentry", entryId);
    }

    /** Fetch items linked one to the next by match entries of that type: item k's enabled config item points at one. */
    private static long[] chain(String prefix, int length, String config, String type) {
        // A chain of length n has n items and n - 1 links. The last item gets no config item, so
        // the walk stops there.
        long[] ids = new long[length];
        long f = save("hsbs_fetchconfig", "name", config);
        for (int k = 0; k < length; k++) {
            ids[k] = item(prefix + k);
        }
        for (int k = 0; k + 1 < length; k++) {
            // The match entry's matchfetchitem is item k and its fetchitementry is item k + 1;
            // this is what carries the walk from one item to the next.
            long match = save("t_hsbs_calitemmatchentry", "itemtype", type, "matchfetchitem", ids[k],
                    "fetchitementry", ids[k + 1]);
            use(ids[k], "0", f, "1", match);
        }
        return ids;
    }

    @Test
    void fetchItemCycle() {
        long[] cyc = chain("Cyc", 2, "FC", "4");
        // This entry, under a second config FD, leads from Cyc1 back to Cyc0 and closes the
        // two-item cycle.
        long back = save("t_hsbs_calitemmatchentry", "itemtype", "4", "matchfetchitem", cyc[1], "fetchitementry", cyc[0]);
        use(cyc[1], "0", save("hsbs_fetchconfig", "name", "FD"), "1", back);
        // an enabled config whose formula takes a cycle item among others is named too
        DynamicObject formula = create("hsbs_fetchconfig", "name", "FR", "enable", "1");
        // The compare value holds codes separated by ";", and "cyc1" is one of them.
        formula.getDynamicObjectCollection("relationentity").addNew().set("comparevalue", "x;cyc1");
        save(formula);
        // The empty list is the path so far; the walk starts from cyc[0].
        FetchItemCheckResultVo cycle = FetchConfigHelper.checkFetchItemCycle(cyc[0], new ArrayList<>());
        assertEquals("1", cycle.getCheckResult());
        assertEquals(new HashSet<>(Arrays.asList("FC", "FD", "FR")), new HashSet<>(cycle.getNameList()));

        // deep[0] has six links below it and gets "2"; deep[1] has five and gets "0". This places
        // the depth limit between the two.
        long[] deep = chain("Deep", 7, "FE", "4");
        assertEquals("2", FetchConfigHelper.checkFetchItemCycle(deep[0], new ArrayList<>()).getCheckResult());
        assertEquals("0", FetchConfigHelper.checkFetchItemCycle(deep[1], new ArrayList<>()).getCheckResult());
        // with five items already on the path, a type-4 match entry leads past five levels, another type ends there
        long[] other = chain("Other", 2, "FF", "3");
        assertEquals("0", FetchConfigHelper.checkFetchItemCycle(other[0],
                new ArrayList<>(Arrays.asList(-1L, -2L, -3L, -4L, -5L))).getCheckResult());
        assertEquals("2", FetchConfigHelper.checkFetchItemCycle(deep[5],
                new ArrayList<>(Arrays.asList(-1L, -2L, -3L, -4L, -5L))).getCheckResult());
    }

    @Test
    void itemsUsedByOtherConfigs() {
        // x and y are enabled in F under entries 101 and 102, and z is disabled there. y is also
        // enabled in plugin config C, while x is only disabled in C.
        long x = item("X");
        long y = item("Y");
        long z = item("Z");
        long f = save("hsbs_fetchconfig", "name", "F");
        long c = save("hsbs_custfetchconfig", "name", "C");
        use(x, "0", f, "1", 101L);
        use(y, "0", f, "1", 102L);
        use(z, "0", f, "0", 103L);
        use(y, "2", c, "1", 0L);
        use(x, "2", c, "0", 0L);
        FetchItemCheckResultVo used = FetchConfigHelper.checkBatchFetchItemEnableByIds(Arrays.asList(x, y), f);
        // "3" names only Y, the item that is enabled in another config; x's disabled row in C does
        // not count.
        assertEquals("3", used.getCheckResult());
        assertEquals(Collections.singletonList("Y"), used.getNameList());
        assertEquals("0", FetchConfigHelper.checkBatchFetchItemEnableByIds(Collections.singletonList(x), f).getCheckResult());
        // The same check keyed by fetchfieldentry ids gives the same answer, and an entry id with
        // no row (9) gives "0".
        used = FetchConfigHelper.checkBatchFetchItemEnableByEntryIds(Arrays.asList(101L, 102L), f);
        assertEquals("3", used.getCheckResult());
        assertEquals(Collections.singletonList("Y"), used.getNameList());
        assertEquals("0", FetchConfigHelper.checkBatchFetchItemEnableByEntryIds(Collections.singletonList(101L), f).getCheckResult());
        assertEquals("0", FetchConfigHelper.checkBatchFetchItemEnableByEntryIds(Collections.singletonList(9L), f).getCheckResult());

        // The names of F's enabled items are joined with a full-width comma; a config with no
        // items gives an empty string.
        assertEquals("X，Y", FetchConfigHelper.checkConfigFetchItemEnable(f, "0"));
        assertEquals("", FetchConfigHelper.checkConfigFetchItemEnable(save("hsbs_fetchconfig", "name", "G"), "0"));
        // This check goes by unique code: y is enabled somewhere, while z has only a disabled row.
        assertTrue(FetchConfigHelper.checkFetchItemEnable("y"));
        assertFalse(FetchConfigHelper.checkFetchItemEnable("z"));
    }

    @Test
    void resultConfigEnableForDeleteOrDisable() {
        // The three result configs have enable "0", "10" and "1".
        long off = save("hsbs_resultfetchconfig", "enable", "0");
        long never = save("hsbs_resultfetchconfig", "enable", "10");
        long on = save("hsbs_resultfetchconfig", "enable", "1");
        // With "0" the answer is true for any status other than "1". With "1" it is true only for
        // status "1", and an id with no row gives false.
        assertTrue(FetchConfigHelper.checkResultFetchConfigEnable(off, "0"));
        assertTrue(FetchConfigHelper.checkResultFetchConfigEnable(never, "0"));
        assertFalse(FetchConfigHelper.checkResultFetchConfigEnable(on, "0"));
        assertTrue(FetchConfigHelper.checkResultFetchConfigEnable(on, "1"));
        assertFalse(FetchConfigHelper.checkResultFetchConfigEnable(off, "1"));
        assertFalse(FetchConfigHelper.checkResultFetchConfigEnable(-1L, "1"));
    }

    @Test
    void quoteMessages() {
        long p = item("P");
        long q = item("Q");
        long free = item("Free");
        // FP's relation entry compares with code "p", so P is referred to by FP.
        DynamicObject config = create("hsbs_fetchconfig", "name", "FP", "enable", "1");
        DynamicObject row = config.getDynamicObjectCollection("relationentity").addNew();
        row.set("valuetype", "ftitem");
        row.set("comparevalue", "p");
        save(config);
        DynamicObject cust = create("hsbs_custfetchconfig", "name", "CQ", "enable", "1");
        // Each row is {input item type, item}. Free is an input of type "1", and the expected
        // messages below name only the type-"2" items P and Q.
        for (Object[] r : new Object[][] {{"2", p}, {"1", free}, {"2", q}}) {
            DynamicObject in = cust.getDynamicObjectCollection("inputfieldentry").addNew();
            in.set("inputparamitemtype", r[0]);
            in.set("inputparamfetchitem", r[1]);
        }
        save(cust);
        DynamicObject combined = create("hsbs_fetchconfig", "name", "FQ", "enable", "1");
        row = combined.getDynamicObjectCollection("relationentity").addNew();
        row.set("valuetype", "ftitem");
        // Q is found in the middle of a ";"-separated compare value.
        row.set("comparevalue", "zz;q;yy");
        save(combined);
        save("hsbs_resultfetchconfig", "name", "RQ", "enable", "1", "startitem", p, "enditem", q);
        // RX is disabled and names P as its start item, yet no message about RX is expected.
        save("hsbs_resultfetchconfig", "name", "RX", "enable", "0", "startitem", p);
        FetchConfigHelper helper = new FetchConfigHelper();
        assertEquals("“P”被取数配置“FP”关联。 ", helper.checkFetchConfigQuote(Collections.singletonList(p)));
        assertEquals("“Q”被取数配置“FQ”关联。 ", helper.checkFetchConfigQuote(Collections.singletonList(q)));
        // Asking about P alone names both type-"2" inputs of CQ, as "P,Q".
        assertEquals("“P,Q”被插件取数配置“CQ”关联。", helper.checkCustFetchConfigQuote(Arrays.asList(p)));
        // Asking about Q gives one line for each item of RQ, Q first and then P, each ending with
        // "\r\n".
        assertEquals("[Q]被薪酬结果取数配置[RQ]关联\r\n[P]被薪酬结果取数配置[RQ]关联\r\n",
                helper.checkResultFetchConfigQuote(Collections.singletonList(q)));
        // Free is referenced only by a type-"1" input, so all three checks return an empty string.
        assertEquals("", helper.checkFetchConfigQuote(Collections.singletonList(free)));
        assertEquals("", helper.checkCustFetchConfigQuote(Collections.singletonList(free)));
        assertEquals("", helper.checkResultFetchConfigQuote(Collections.singletonList(free)));
    }
}
