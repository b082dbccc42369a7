/*
 * Checks that CalFrequencyServiceHelper.checkUnique answers a list of frequencies with a map from
 * 0L to TYPE_MSG when there would be more than one enabled MONTH frequency for one country. It
 * gives NAME_MSG when an enabled one with the same country, name and type already exists, and an
 * empty map otherwise. Clashes count both inside the list passed in and against records stored
 * earlier in the test.
 */
package kd.swc.hsbs.service;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class CalFrequencyServiceHelperTest {

    private static final String TYPE_MSG = "该国家/地区已存在多条频度类型为月、使用状态为“可用”的数据。";
    private static final String NAME_MSG = "该国家/地区已存在多条频度相同、使用状态为“可用”的数据。";

    /**
     * Gives an enabled frequency that is never saved.
     */
    private static DynamicObject fresh(String name, String type, long country) {
        DynamicObject f = new SWCDataServiceHelper("hsbs_calfrequency").generateEmptyDynamicObject();
        f.set("name", name);
        f.set("type", type);
        f.set("country", country);
        f.set("enable", "1");
        return f;
    }

    private static Object check(DynamicObject... frequencies) {
        return CalFrequencyServiceHelper.checkUnique(Arrays.asList(frequencies));
    }

    @Test
    void typeAndNameUniquePerCountry() {
        // two new monthly ones of one country, where nothing is stored yet
        assertEquals(Collections.singletonMap(0L, TYPE_MSG), check(fresh("月1", "MONTH", 1L), fresh("月2", "MONTH", 1L)));

        DynamicObject month = save("hsbs_calfrequency", "name", "月薪", "type", "MONTH", "country", 1L, "enable", "1");
        save("hsbs_calfrequency", "name", "季度", "type", "SEASON", "country", 1L, "enable", "0");
        save("hsbs_calfrequency", "name", "旬", "type", "OTHER", "country", 1L, "enable", "1");
        // One new MONTH record next to the stored enabled one makes two for country 1.
        assertEquals(Collections.singletonMap(0L, TYPE_MSG), check(fresh("新月", "MONTH", 1L)));
        assertEquals(Collections.singletonMap(0L, NAME_MSG), check(fresh("旬", "OTHER", 1L)));
        // The extra 周 clashes with nothing, so the map still holds the single 0L entry.
        assertEquals(Collections.singletonMap(0L, NAME_MSG), check(fresh("旬", "OTHER", 1L), fresh("周", "OTHER", 1L)));
        // the same record, another country, a disabled one and another name pass
        assertEquals(Collections.emptyMap(), check(month, fresh("月薪", "MONTH", 2L), fresh("季", "SEASON", 1L),
                fresh("周", "OTHER", 1L)));
    }
}
