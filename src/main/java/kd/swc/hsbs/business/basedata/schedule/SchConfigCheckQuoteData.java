/*
 * Checks whether any business record still references a plan configuration before it is disabled
 * or unaudited. It loads the configuration from hsbs_schplancfg and reads the entity and field key
 * named by its useobj. It then queries that entity for records whose field equals the
 * configuration id. When such records exist, it shows a confirm dialog that lists their distinct
 * numbers under the entity's display name, and the dialog's callback id tells the calling plugin
 * which operation to resume. A true result means nothing references the configuration and the
 * operation can go ahead now; every other path returns false after showing a message or dialog.
 */
package kd.swc.hsbs.business.basedata.schedule;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调度计划禁用/反审核引用数据检查
 */
public class SchConfigCheckQuoteData {

    /**
     * calBackId
     */
    public static final String ACTION_DISABLE_CALL_BACK_ID = "disable_schConfig";
    /**
     * Passed to ConfirmCallBackListener together with the plugin name, so the plugin's confirm
     * handler can tell an unaudit confirmation from a disable one.
     */
    public static final String ACTION_UNAUDIT_CALL_BACK_ID = "unaudit_schConfig";

    /**
     * 通过id，来检查是否有被引用
     * @param formView formView对象
     * @param opKey opKey 表单对应的opKey
     * @param schConfigId 调度计划配置id
     * @param pluginName 当前弹窗所在的formPlugin
     * @return true/false
     */
    public static boolean checkQuoteDataById(IFormView formView, String opKey, Object schConfigId, String pluginName) {
        String disAbleConfirmTips = ResManager.loadKDString("当前调度计划已被适用对象引用，禁用后将无法及时调度，需重新启用或修改适用对象引用的调度计划，确认是否继续？", "SchConfigList_1", "swc-hsbs-formplugin", new Object[0]);
        String unauditConfirmTips = ResManager.loadKDString("当前调度计划已被适用对象引用，反审核后将无法及时调度，需重新维护并提交审核后自动生效，确认是否继续？", "SchConfigList_2", "swc-hsbs-formplugin", new Object[0]);
        // Any opKey other than "unaudit" is treated as disable, both for the dialog text and for
        // the callback id.
        String tips = "unaudit".equals(opKey) ? unauditConfirmTips : disAbleConfirmTips;
        String calBackId = "unaudit".equals(opKey) ? ACTION_UNAUDIT_CALL_BACK_ID : ACTION_DISABLE_CALL_BACK_ID;
        SWCDataServiceHelper schConfigHelper = new SWCDataServiceHelper("hsbs_schplancfg");
        String props = "id,schedule,useobj.entity,useobj.fieldkey";
        DynamicObject schCfgDy = schConfigHelper.queryOriginalOne(props, new QFilter("id","=", schConfigId).toArray());
        if (schCfgDy == null) {
            formView.showTipNotification(ResManager.loadKDString("当前调度计划配置数据已被删除，请重新选择。", "SchConfigList_3", "swc-hsbs-formplugin", new Object[0]));
            return false;
        }
        String entity = schCfgDy.getString("useobj.entity");
        String fieldKey = schCfgDy.getString("useobj.fieldkey");
        if (StringUtils.isEmpty(entity)) {
            formView.showTipNotification(ResManager.loadKDString("当前调度计划配置的适用对象实体为空，请重新选择。", "SchConfigList_4", "swc-hsbs-formplugin", new Object[0]));
            return false;
        }
        SWCDataServiceHelper bizHelper = new SWCDataServiceHelper(entity);
        // fieldKey is not checked for emptiness here. Any exception from the query below, such as
        // one caused by a field key the entity lacks, is reported as a field-key maintenance error
        // and ends the check with false.
        QFilter qFilter = new QFilter(fieldKey, "=", schConfigId);
        DynamicObjectCollection bizDys;
        try {
            bizDys = bizHelper.queryOriginalCollection("id,number,name", qFilter.toArray());
        } catch (Exception exc) {
            formView.showErrorNotification(ResManager.loadKDString("当前调度计划配置的适用对象实体字段标识维护错误，请联系管理员名称。", "SchConfigList_8", "swc-hsbs-formplugin", new Object[0]));
            return false;
        }

        if (bizDys != null && !bizDys.isEmpty()) {
            // Entity metadata is looked up only when referencing records exist, because it is
            // needed only for the entity's display name in the dialog.
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entity);
            if (mainEntityType == null) {
                formView.showTipNotification(ResManager.loadKDString("当前调度计划配置的适用对象实体对应页面不存在。", "SchConfigList_5", "swc-hsbs-formplugin", new Object[0]));
                return false;
            }
            LocaleString entityCaption = mainEntityType.getDisplayName();
            if (entityCaption == null) {
                formView.showTipNotification(ResManager.loadKDString("当前调度计划配置的适用对象实体对应页面没有显示名称。", "SchConfigList_6", "swc-hsbs-formplugin", new Object[0]));
                return false;
            }
            String entityName = entityCaption.getLocaleValue();
            StringBuilder sb = new StringBuilder();
            // Each number appears once, in the order it is first met, because add returns false
            // for a repeat. For example, numbers A, B, A build "A、B、", which is trimmed below to
            // "A、B".
            Set<String> removeRepeat = new HashSet<>(16);
            for (DynamicObject bizDy : bizDys) {
                String number = bizDy.getString("number");
                if (removeRepeat.add(number)) {
                    sb.append(number).append('、');
                }
            }
            // Removes only the trailing separator left by the last appended number.
            if (sb.toString().endsWith("、")) {
                sb.deleteCharAt(sb.lastIndexOf("、"));
            }
            String detail = ResManager.loadKDString("{0}：{1}。", "SchConfigList_7", "swc-hsbs-formplugin", new Object[]{entityName, sb.toString()});
            formView.showConfirm(tips, detail, MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener(calBackId, pluginName));
            // Returns false even after showing the dialog; the operation can continue only when
            // the callback named by calBackId runs in the plugin.
            return false;
        }
        return true;
    }

}
