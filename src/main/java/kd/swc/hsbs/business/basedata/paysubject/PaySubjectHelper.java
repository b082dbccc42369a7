/*
 * Helpers for pay subject data. They pass through the agent-pay payer id lookup, test whether an
 * entry row has any application scope value set, and join a set of row numbers into one message
 * string.
 */
package kd.swc.hsbs.business.basedata.paysubject;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.agencypay.AgencyPayMService;

public class PaySubjectHelper {

    /**
     * 代发行服务
     */
    public static List<Long> getFiReceiveOrgList() {
        return AgencyPayMService.getAgentPayIdList();
    }

    /**
     * 录入列表数应用场景中是否存在不为空的值
     */
    public static boolean isHaveScope(DynamicObject ent) {
        String applicationScope = ent.getString("applicationscope");
        DynamicObjectCollection salaryitemMul = ent.getDynamicObjectCollection("salaryitemmul");
        DynamicObjectCollection paymethodMul = ent.getDynamicObjectCollection("paymethodmul");
        DynamicObjectCollection currencyMul = ent.getDynamicObjectCollection("currencymul");
        DynamicObjectCollection bankpurposeMul = ent.getDynamicObjectCollection("bankpurposemul");

        // Returns true as soon as the scope text is non-empty or any of the four multi-select
        // collections has an element. A row with all five blank returns false.
        return SWCStringUtils.isNotEmpty(applicationScope) || !salaryitemMul.isEmpty() || !paymethodMul.isEmpty()
                || !currencyMul.isEmpty() || !bankpurposeMul.isEmpty();
    }

    /**
     * 获取错误行号信息
     * 
     * @param noNameRow
     *            错误的行号
     */
    public static String getErrorRowStr(Set<Integer> noNameRow) {
        StringBuilder sb = new StringBuilder();
        // Rows are joined with a full-width comma in the set's iteration order and with no
        // trailing separator. For example, {3, 7} gives "3，7" and an empty set gives "".
        char point = '，';
        // 处理错误提示信息的格式
        int index = 0;
        for (Integer row : noNameRow) {
            // index only decides whether a separator goes before the current row.
            if (index > 0) {
                sb.append(point);
            }
            sb.append(row);
            index++;
        }
        return sb.toString();
    }

}
