/*
 * Checks how checkQuoteDataById decides whether a schedule plan config may be disabled or
 * unaudited. Each config is saved with a use object, and records of other entities point back at
 * the config through schconfig. A referenced config makes the call return false and add one
 * confirm to the view that lists the referencing numbers. An unreferenced config returns true with
 * nothing shown. A missing config or a badly set use object instead gives a tip or an error
 * notification and no confirm.
 */
package kd.swc.hsbs.business.basedata.schedule;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.swc.hsbp.business.schedule.SwcBizSchConfigConstants;

class SchConfigCheckQuoteDataTest {

    /** A schedule plan config whose applicable object is that entity and field key. */
    private static Object config(String entity, String fieldKey) {
        // The use object is saved first so that its record can be stored as the config's useobj.
        // The config's primary key is what checkQuoteDataById takes.
        return save("hsbs_schplancfg", "useobj", save("hsbs_schuseobj", "entity", entity, "fieldkey", fieldKey))
            .getPkValue();
    }

    /** On the module's preset use objects (src/main/resources/data/hsbs_schuseobj.data): no record saved by the run. */
    @Test
    void checkQuoteDataById() {
        // Both configs use preset use objects from the module's data file, so nothing extra is
        // saved for them. The records below reference these configs through schconfig.
        Object tplConfig = save("hsbs_schplancfg", "useobj", SwcBizSchConfigConstants.PRE_DATA_CAL_TASK_TPL).getPkValue();
        Object ruleConfig = save("hsbs_schplancfg", "useobj", SwcBizSchConfigConstants.PRE_DATA_TASK_RULE).getPkValue();
        save("hsas_caltasknewtpl", "number", "TPL-P", "schconfig", tplConfig);
        save("hpdi_taskrule", "number", "RULE-P", "schconfig", ruleConfig);
        save("hpdi_taskrule", "number", "RULE-Q", "schconfig", ruleConfig);
        // RULE-P is saved a second time, yet the expected confirm lists it once, so a number that
        // appears twice is shown only once.
        save("hpdi_taskrule", "number", "RULE-P", "schconfig", ruleConfig);
        // The view collects every confirm and notification in lists, so the later assertions read
        // back what each call showed.
        IFormView view = new IFormView(null);
        assertFalse(SchConfigCheckQuoteData.checkQuoteDataById(view, "disable", tplConfig, "SchConfigList"));
        assertFalse(SchConfigCheckQuoteData.checkQuoteDataById(view, "unaudit", ruleConfig, "SchConfigList"));
        assertEquals(2, view.getConfirms().size());
        // Each confirm is an Object array: index 0 is the prompt text, index 1 the referencing
        // numbers and index 4 the callback listener. The listener's id is the operation key plus
        // _schConfig, and its class name is the caller name that was passed in.
        Object[] disable = view.getConfirms().get(0);
        Object[] unaudit = view.getConfirms().get(1);
        assertEquals("核算任务模板：TPL-P。", disable[1]);
        assertEquals("协作任务编排：RULE-P、RULE-Q。", unaudit[1]);
        assertTrue(((String) disable[0]).contains("禁用后") && ((String) unaudit[0]).contains("反审核后"));
        assertEquals("disable_schConfig", ((ConfirmCallBackListener) disable[4]).getCallBackId());
        assertEquals("unaudit_schConfig", ((ConfirmCallBackListener) unaudit[4]).getCallBackId());
        assertEquals("SchConfigList", ((ConfirmCallBackListener) unaudit[4]).getClassName());
        Object unused = save("hsbs_schplancfg", "useobj", SwcBizSchConfigConstants.PRE_DATA_CAL_TASK_TPL).getPkValue();
        // A config that no record references passes with true, and no tip or error is added.
        assertTrue(SchConfigCheckQuoteData.checkQuoteDataById(view, "disable", unused, "p"));
        assertTrue(view.getTipNotifications().isEmpty() && view.getErrorNotifications().isEmpty());
    }

    @Test
    void checkQuoteDataByIdErrors() {
        IFormView view = new IFormView(null);
        // Key 404 matches no config and gives the deleted tip. An empty entity on the use object
        // gives the empty-entity tip, so the tips come in call order.
        assertFalse(SchConfigCheckQuoteData.checkQuoteDataById(view, "disable", 404L, "p"));
        assertFalse(SchConfigCheckQuoteData.checkQuoteDataById(view, "disable", config("", "schconfig"), "p"));
        assertEquals(2, view.getTipNotifications().size());
        assertTrue(view.getTipNotifications().get(0).contains("已被删除"));
        assertTrue(view.getTipNotifications().get(1).contains("实体为空"));
        // A field key that the entity lacks is reported as an error rather than a tip. None of the
        // three failures asks for a confirm.
        assertFalse(SchConfigCheckQuoteData.checkQuoteDataById(view, "disable", config("hpdi_taskrule", "nokey"), "p"));
        assertTrue(view.getErrorNotifications().get(0).contains("字段标识维护错误"));
        assertTrue(view.getConfirms().isEmpty());
    }
}
