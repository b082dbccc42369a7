/*
 * Checks that getBizDataRuleObj returns success true with the matching rule under "data" when the
 * filter matches a number, and success false with no "data" key when nothing matches.
 */
package kd.swc.hsbs;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

class BizDataRuleHelperTest {

    @Test
    void ruleOfFilterOrNone() {
        // R1 is saved too, so the filter, not R2 being the only row, has to pick the answer.
        save("hsbs_bizdataobjrule", "number", "R1", "name", "规则1", "enable", "1");
        long r2 = save("hsbs_bizdataobjrule", "number", "R2", "name", "规则2", "enable", "1").getLong("id");
        Map<String, Object> result = BizDataRuleHelper.getBizDataRuleObj(new QFilter("number", "=", "R2"));
        assertEquals(true, result.get("success"));
        assertEquals(r2, ((DynamicObject) result.get("data")).getLong("id"));
        assertEquals("规则2", ((DynamicObject) result.get("data")).getString("name"));

        // No rule has number R3, so this is the no-match case.
        result = BizDataRuleHelper.getBizDataRuleObj(new QFilter("number", "=", "R3"));
        assertEquals(false, result.get("success"));
        assertFalse(result.containsKey("data"));
    }
}
