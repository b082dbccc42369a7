/*
 * Checks checkFetchConfigCycle, which walks from a config through the item codes its relation
 * entries compare with to the configs that configure those items. Configs A and B that lead to
 * each other give "1" and both names. A path that ends at a config without relation entries gives
 * "0", and so does a diamond where two branches reach one shared config. Id 9012, whose text
 * contains the path id 901, is also not reported as a cycle.
 */
package kd.swc.hsbs.business.basedata.fetchconfig;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.ConditionValueTypeEnum;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;

class FetchConfigCycleTest {

    /** A fetch config named so, enabled, whose relation entry compares with the fetch item of that unique code. */
    private static DynamicObject config(String name, String itemCode) {
        DynamicObject config = new SWCDataServiceHelper("hsbs_fetchconfig").generateEmptyDynamicObject();
        config.set("name", name);
        config.set("enable", "1");
        // A null code saves the config with no relation row, so the walk ends at it.
        if (itemCode != null) {
            DynamicObject row = config.getDynamicObjectCollection("relationentity").addNew();
            row.set("valuetype", ConditionValueTypeEnum.TYPE_FTITEM.getCode());
            row.set("comparevalue", itemCode);
        }
        new SWCDataServiceHelper("hsbs_fetchconfig").saveOne(config);
        return config;
    }

    /** The fetch item of that code, configured by the fetch config. */
    private static void item(String code, DynamicObject config) {
        DynamicObject item = save("hsbs_fetchitem", "name", code, "uniquecode", code, "enable", "1");
        // An enabled type-"0" config item makes the config the one that configures the item, so
        // the walk goes from the item's code to this config.
        save("hsbs_fetchconfigitem", "fetchitem", item, "fetchconfig", config, "configtype", "0", "enable", "1");
    }

    @Test
    void checkFetchConfigCycle() {
        DynamicObject a = config("A", "a1");
        DynamicObject b = config("B", "b1");
        // A compares with a1, which B configures, and B compares with b1, which A configures.
        item("a1", b);
        item("b1", a);
        FetchItemCheckResultVo cycle = FetchConfigHelper.checkFetchConfigCycle(a.getLong("id"));
        assertEquals("1", cycle.getCheckResult());
        assertTrue(cycle.getNameList().contains("A") && cycle.getNameList().contains("B"), cycle.getNameList()::toString);

        DynamicObject c = config("C", "c1");
        DynamicObject d = config("D", null);
        item("c1", d);
        assertEquals("0", FetchConfigHelper.checkFetchConfigCycle(c.getLong("id")).getCheckResult());

        // two siblings that lead to one shared config are no cycle
        DynamicObject top = config("Top", "m1");
        // Mid compares with two codes, s1 and s2; they lead through S1 and S2 to the same Shared
        // config.
        item("m1", config("Mid", "s1;s2"));
        DynamicObject shared = config("Shared", "none");
        item("s1", config("S1", "t1"));
        item("s2", config("S2", "t2"));
        item("t1", shared);
        item("t2", shared);
        assertEquals("0", FetchConfigHelper.checkFetchConfigCycle(top.getLong("id")).getCheckResult());

        // a config whose id is part of another id on the path is no cycle
        DynamicObject inner = config("Inner", "x1");
        // The config is given a fixed id and saved again, so that item p1 links to id 901.
        inner.set("id", 901L);
        new SWCDataServiceHelper("hsbs_fetchconfig").saveOne(inner);
        item("p1", inner);
        DynamicObject outer = config("Outer", "p1");
        outer.set("id", 9012L);
        new SWCDataServiceHelper("hsbs_fetchconfig").saveOne(outer);
        // The walk goes from 9012 to 901 and ends at x1, which has no item, so the result is "0"
        // even though "9012" contains "901".
        assertEquals("0", FetchConfigHelper.checkFetchConfigCycle(9012L).getCheckResult());
    }
}
