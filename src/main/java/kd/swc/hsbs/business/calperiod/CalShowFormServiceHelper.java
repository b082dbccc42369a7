/*
 * Static builders for the two forms the calculation period screens open. One is the modal
 * batch-generate dialog, which receives the frequency and its day settings. The other is the
 * calculation period type page, opened for editing in a new main tab. Both methods only build and
 * return the show parameter.
 */
package kd.swc.hsbs.business.calperiod;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 核算周期辅助类
 *
 */
public class CalShowFormServiceHelper {

    /**
     * The constructor is private because the class offers only static methods.
     */
    private CalShowFormServiceHelper() {}

    /**
     * 获取批量生成的核算周期弹出表单
     */
    public static FormShowParameter getBatchGenerateForm(Map<String, Object> params, CloseCallBack closeCallBack) {
        // Keys absent from params are passed on as null. The day keys match those the frequency
        // variants' checkButtonEnable puts into the map. closeCallBack is how the caller receives
        // the dialog's result when it closes.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("hsbs_calperiodgenerate");
        parameter.setShowTitle(true);
        parameter.setCustomParam("calfrequency", params.get("calfrequency"));
        parameter.setCustomParam("calfrequency.type", params.get("calfrequency.type"));
        parameter.setCustomParam("weekday", params.get("weekday"));
        parameter.setCustomParam("halfmonthfirstday", params.get("halfmonthfirstday"));
        parameter.setCustomParam("halfmonthsecday", params.get("halfmonthsecday"));
        parameter.setCustomParam("monthday", params.get("monthday"));
        parameter.setCustomParam("calPeriod", params.get("calPeriod"));
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /**
     * 获取核算周期类型的编辑页面参数
     */
    public static BaseShowParameter getCalPeriodForm(Object pkId, String pageId) {
        // pkId selects the record loaded in EDIT status, and pageId sets the new tab's page id.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setPkId(pkId);
        baseShowParameter.setFormId("hsbs_calperiodtype");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setStatus(OperationStatus.EDIT);
        baseShowParameter.setPageId(pageId);
        return baseShowParameter;
    }
}
