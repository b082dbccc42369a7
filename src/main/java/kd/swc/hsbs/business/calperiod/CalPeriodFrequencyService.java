/*
 * Contract the form uses for each pay frequency: say which fields to show and whether parameters
 * are missing, check the batch button, then generate the period rows. The base class supplies
 * checkAllowOrNot and frequencyNotNull, and the factory chooses the implementation.
 */
package kd.swc.hsbs.business.calperiod;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbs.common.vo.BatchGenerateReturnInfo;

public interface CalPeriodFrequencyService {
    /**
     * 检查参数是否为空
     * @return boolean
     */
    boolean parametersMandatory();

    /**
     * 显示不同的字段
     * @param model
     */
    void setVisible(IDataModel model);

    /**
     * 批量新增时，检查新增按钮是否可用
     * @param args
     * @param buttonStatus
     */
    boolean checkButtonEnable(BeforeDoOperationEventArgs args, Map<String, Object> buttonStatus);
    /**
     * 批量生成算薪期间，返回已生成的单据体行号
     * @param batchGenerateReturnInfo
     */
    int[] batchGenerateCalPeriod(BatchGenerateReturnInfo batchGenerateReturnInfo);

    /**
     * 判断算薪起始年度算薪频率是否支持批量生成，不支持返回true
     * @return
     */
    boolean checkAllowOrNot(CalFrequencyEnum[] notBatchGenerate, String frequencyKey);

    /**
     * 判断算薪频率不能为空
     * @return
     */
    boolean frequencyNotNull(String frequencyKey);
}
