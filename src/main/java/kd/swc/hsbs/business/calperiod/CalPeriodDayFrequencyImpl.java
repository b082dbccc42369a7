/*
 * Builds pay periods that each span a single day, starting at the requested date and stepping one
 * day per row. Every row uses the same day as start and end, derives the rate and pay dates from
 * it through addDayByRule, and fills the year and month columns through getDate. The rows are
 * written to the entry table in one batch while the model is in init mode. First and last periods
 * are reported back on the BatchGenerateReturnInfo.
 */
package kd.swc.hsbs.business.calperiod;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbs.common.vo.BatchGenerateReturnInfo;

/**
 * 算薪频率为 日 的算薪周期日期生成类
 */
public class CalPeriodDayFrequencyImpl extends AbstractCalPeriodFrequency {

    private static final Log logger = LogFactory.getLog(CalPeriodDayFrequencyImpl.class);

    public CalPeriodDayFrequencyImpl(AbstractFormPlugin abstractFormPlugin, IDataModel model) {
        this.abstractFormPlugin = abstractFormPlugin;
        this.model = model;
    }

    @Override
    public boolean parametersMandatory() {
        // Day frequency needs no extra day parameters, so nothing is ever reported as missing.
        return false;
    }

    @Override
    public void setVisible(IDataModel model) {
        IFormView formView = abstractFormPlugin.getView();
        // Hides the month, week and half-month parameters and clears their values so stale
        // settings from another frequency are not kept.
        setFieldMustInput(false, abstractFormPlugin, "monthday", "weekday", "halfmonthfirstday", "halfmonthsecday");
        formView.setVisible(false, "monthfrequencyrule", "weekfrequencyrule", "salfmonthfrequencyrule");
        formView.setVisible(true, "batchgenerate");
        model.setValue("halfmonthfirstday", null);
        model.setValue("halfmonthsecday", null);
        model.setValue("monthday", null);
        setCountryVisible();
    }

    @Override
    public boolean checkButtonEnable(BeforeDoOperationEventArgs args, Map<String, Object> buttonStatus) {
        // No day-interval rule applies, so the batch operation is always allowed.
        return true;
    }

    @Override
    public int[] batchGenerateCalPeriod(BatchGenerateReturnInfo batchGenerateReturnInfo) {
        Date startDate = batchGenerateReturnInfo.getStartDate();
        int createRowCount = batchGenerateReturnInfo.getCreateRowCount();
        AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel)model;
        // Every row is added between beginInit and endInit, and endInit is called only after the
        // batch insert.
        abstractFormDataModel.beginInit();
        // 创建 TableValueSetter
        TableValueSetter valueSetter = createTableValueSetter();
        String rateDateRule = batchGenerateReturnInfo.getRateDateRule();
        int rateDateDay = batchGenerateReturnInfo.getRateDateDay();
        String payDateRule = batchGenerateReturnInfo.getPayDateRule();
        int payDateDay = batchGenerateReturnInfo.getPayDateDay();
        String periodDateUseField = batchGenerateReturnInfo.getPeriodDateUseField();
        for (int i = 0; i < createRowCount; i++) {
            // With one row that row is both first and last; otherwise index 0 records the first
            // period and the final index the last. For 3 rows from 1 Jan the first period is 1
            // Jan–1 Jan and the last 3 Jan–3 Jan. With zero rows neither is set.
            if (createRowCount == 1) {
                batchGenerateReturnInfo.setLastPeriod(startDate, startDate);
                batchGenerateReturnInfo.setFirstPeriod(startDate, startDate);
            } else if (i == 0) {
                batchGenerateReturnInfo.setFirstPeriod(startDate, startDate);
            } else if (i == createRowCount - 1) {
                batchGenerateReturnInfo.setLastPeriod(startDate, startDate);
            }
            try {
                // Rate and pay dates are always offset from the period day; the use-field settings
                // are not read here.
                Date payDate = addDayByRule(startDate, payDateRule, payDateDay);
                valueSetter.addRow(new Object[] {batchGenerateReturnInfo.getCalFrequencyPkValue(), startDate, startDate, addDayByRule(startDate, rateDateRule, rateDateDay), payDate,
                    getDate(periodDateUseField, startDate, startDate, payDate, "yyyy"), getDate(periodDateUseField, startDate, startDate, payDate, "yyyy-MM")});
            } catch (ParseException e) {
                logger.error("日期转换异常");
            }
            // Advancing happens outside the try, so a row whose year or month formatting fails is
            // skipped while the next day is still generated.
            startDate = SWCDateTimeUtils.addDay(startDate, 1L);
        }
        // 设置数据, 返回已生成的单据体行号
        int[] newEntryStartRow = abstractFormDataModel.batchCreateNewEntryRow("entryentity", valueSetter);
        abstractFormDataModel.endInit();
        return newEntryStartRow;
    }

}
