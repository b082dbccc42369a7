/*
 * Looks up a single business-data permission rule from the hsbs_bizdataobjrule entity using a
 * filter supplied by the caller, and returns it inside a result map. The map always carries a
 * "success" flag and carries "data" only when a record is found.
 */
package kd.swc.hsbs;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;

public class BizDataRuleHelper {

    private static final Log LOGGER = LogFactory.getLog(BizDataRuleHelper.class);

    private static final String HSBS_BIZ_DATA_OBJ_RULE = "hsbs_bizdataobjrule";

    /**
     * One helper bound to the rule entity is shared by every call.
     */
    private static final SWCDataServiceHelper HSBS_BIZ_DATA_RULE_HELPER = new SWCDataServiceHelper(
            HSBS_BIZ_DATA_OBJ_RULE);

    /**
     * 获取业务数据数据权限
     * 
     * @param qFilters
     *            校验必要传参
     * @return 业务数据校验数据权限结果
     */
    public static Map<String, Object> getBizDataRuleObj(QFilter qFilters) {
        Map<String, Object> result = new HashMap<>(16);
        // success starts as true and is switched to false only when nothing matches, so callers
        // check it before reading "data".
        result.put("success", Boolean.TRUE);
        // 读取业务数据权限
        DynamicObject ruleObj = HSBS_BIZ_DATA_RULE_HELPER.queryOne(SWCHisBaseDataHelper
                .getSelectProperties(HSBS_BIZ_DATA_OBJ_RULE), new QFilter[] { qFilters });
        // 获取权限为空，结果为false，不为空，结果为true
        if (!SWCObjectUtils.isEmpty(ruleObj)) {
            // Only the id of the found record is logged, not its contents.
            LOGGER.info(String.valueOf(ruleObj.getLong("id")));
            result.put("data", ruleObj);
        } else {
            result.put("success", Boolean.FALSE);
        }
        return result;
    }
}
