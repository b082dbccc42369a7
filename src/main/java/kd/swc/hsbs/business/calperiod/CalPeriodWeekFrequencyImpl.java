/*
 * Runs the weekly rule on the calculation period form. It requires a weekday, hands it to the
 * batch-generate dialog, and fills the entry grid with back-to-back periods.
 * batchGenerateCalPeriod makes 7-day periods when the frequency type is WEEK and 14-day periods
 * for any other type given to it. Each period starts the day after the previous inclusive end, and
 * the first and last periods are recorded on the BatchGenerateReturnInfo. Rows are written in one
 * batch between beginInit and endInit, so the model must be an AbstractFormDataModel.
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
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbs.common.vo.BatchGenerateReturnInfo;

/**
 * 核算周期频率 周
 */
public class CalPeriodWeekFrequencyImpl extends AbstractCalPeriodFrequency {

    private static final Log logger = LogFactory.getLog(CalPeriodWeekFrequencyImpl.class);

    public CalPeriodWeekFrequencyImpl(AbstractFormPlugin abstractFormPlugin, IDataModel model) {
        this.abstractFormPlugin = abstractFormPlugin;
        this.model = model;
    }

    /**
     * Returns true while weekday is still 0, meaning no weekday has been chosen.
     */
    @Override
    public boolean parametersMandatory() {
        int weekday = this.model.getDataEntity().getInt("weekday");
        return weekday == 0;
    }

    /**
     * Only weekday stays required. The week panel and batch-generate control are shown, the month
     * and half-month panels are hidden, and their fields are cleared so stale values from another
     * frequency are not kept.
     */
    @Override
    public void setVisible(IDataModel model) {
        IFormView view = this.abstractFormPlugin.getView();
        setFieldMustInput(true, this.abstractFormPlugin, "weekday");
        setFieldMustInput(false, this.abstractFormPlugin, "halfmonthfirstday", "halfmonthsecday", "monthday");
        view.setVisible(Boolean.TRUE, "weekfrequencyrule", "batchgenerate");
        view.setVisible(Boolean.FALSE, "monthfrequencyrule", "salfmonthfrequencyrule");
        model.setValue("halfmonthfirstday", null);
        model.setValue("halfmonthsecday", null);
        model.setValue("monthday", null);
        setCountryVisible();
    }

    /**
     * Returns false while weekday is 0. Otherwise it passes the weekday on under the "weekday" key
     * that getBatchGenerateForm reads.
     */
    @Override
    public boolean checkButtonEnable(BeforeDoOperationEventArgs args, Map<String, Object> map) {
        int weekday = this.model.getDataEntity().getInt("weekday");
        if (weekday == 0) {
            return false;
        }
        map.put("weekday", weekday);
        return true;
    }

    @Override
    public int[] batchGenerateCalPeriod(BatchGenerateReturnInfo batchGenerateReturnInfo) {
        Date startDate = batchGenerateReturnInfo.getStartDate();
        int createRowCount = batchGenerateReturnInfo.getCreateRowCount();
        String frequency= batchGenerateReturnInfo.getCalFrequencyType();
        // interval is the number of days added to the start to reach the inclusive end: 6 gives a
        // 7-day week and 13 a 14-day period. valueOf throws IllegalArgumentException if the stored
        // type is not a CalFrequencyEnum name.
        int interval = CalFrequencyEnum.valueOf(frequency).equals(CalFrequencyEnum.WEEK)?6:13;
        AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel) this.model;
        abstractFormDataModel.beginInit();
        TableValueSetter valueSetter = this.createTableValueSetter();
        String rateDateUseField = batchGenerateReturnInfo.getRateDateUseField();
        String rateDateRule = batchGenerateReturnInfo.getRateDateRule();
        int rateDateDay = batchGenerateReturnInfo.getRateDateDay();
        String payDateUseField = batchGenerateReturnInfo.getPayDateUseField();
        String payDateRule = batchGenerateReturnInfo.getPayDateRule();
        int payDateDay = batchGenerateReturnInfo.getPayDateDay();
        String periodDateUseField = batchGenerateReturnInfo.getPeriodDateUseField();
        for (int i = 0; i < createRowCount; i++) {
            // Unlike the monthly variant, endDate here is already inclusive and is stored as is.
            // Example with interval 6: a period starting on day 1 ends on day 7, and the next one
            // starts on day 8.
            Date endDate = SWCDateTimeUtils.addDay(startDate, interval);
            // With a single row, that period is both first and last. With no rows, nothing is
            // recorded.
            if (createRowCount == 1) {
                batchGenerateReturnInfo.setLastPeriod(startDate, endDate);
                batchGenerateReturnInfo.setFirstPeriod(startDate, endDate);
            } else if (i == 0) {
                batchGenerateReturnInfo.setFirstPeriod(startDate, endDate);
            } else if (i == createRowCount - 1) {
                batchGenerateReturnInfo.setLastPeriod(startDate, endDate);
            }
            try {
                // Pay and rate dates are anchored on the start when their use field is "startdate"
                // and on the end otherwise. The pay date is also fed to getDate for the year and
                // year-month strings.
                Date payDate = ("startdate".equals(payDateUseField)) ? addDayByRule(startDate, payDateRule, payDateDay) : addDayByRule(endDate, payDateRule, payDateDay);
                valueSetter.addRow(new Object[] {batchGenerateReturnInfo.getCalFrequencyPkValue(), startDate, endDate,
                    ("startdate".equals(rateDateUseField)) ? addDayByRule(startDate, rateDateRule, rateDateDay) : addDayByRule(endDate, rateDateRule, rateDateDay),
                    payDate, getDate(periodDateUseField, startDate, endDate, payDate, "yyyy"),
                    getDate(periodDateUseField, startDate, endDate, payDate, "yyyy-MM")});
            } catch (ParseException e) {
                // A parse failure drops only this row. The start still moves on, which leaves a
                // gap in the grid but does not shift later periods.
                logger.error("日期转换异常");
            }
            startDate = SWCDateTimeUtils.addDay(endDate, 1);
        }
        // The indices of the new entryentity rows go straight back to the caller.
        int[] createNewEntryRow = abstractFormDataModel.batchCreateNewEntryRow("entryentity", valueSetter);
        abstractFormDataModel.endInit();
        return createNewEntryRow;
    }
}
