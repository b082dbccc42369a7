/*
 * Runs the monthly rule on the calculation period form. It requires a day of month, passes that
 * day to the batch-generate dialog, and fills the period entry grid in one batch.
 * batchGenerateCalPeriod steps forward one month per row. Each period starts at the previous
 * period's exclusive end, and the first and last periods are recorded on the
 * BatchGenerateReturnInfo it is given. Rows are written between beginInit and endInit, so the
 * model must be an AbstractFormDataModel.
 */
package kd.swc.hsbs.business.calperiod;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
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
 * 核算周期频率 月
 */
public class CalPeriodMonthFrequencyImpl extends AbstractCalPeriodFrequency {

    private static final Log logger = LogFactory.getLog(CalPeriodMonthFrequencyImpl.class);

    public CalPeriodMonthFrequencyImpl(AbstractFormPlugin abstractFormPlugin, IDataModel model) {
        this.abstractFormPlugin = abstractFormPlugin;
        this.model = model;
    }

    /**
     * Returns true while monthday is still 0, meaning no day of month has been chosen yet.
     */
    @Override
    public boolean parametersMandatory() {
        int selectDay = this.model.getDataEntity().getInt("monthday");
        return selectDay == 0;
    }

    /**
     * Makes monthday the only required rule field, shows the monthly rule panel and the
     * batch-generate control, and hides the half-month and week panels. The other rule fields are
     * cleared on the passed model, so values left from an earlier frequency choice are not kept
     * with a monthly setting.
     */
    @Override
    public void setVisible(IDataModel model) {
        IFormView view = this.abstractFormPlugin.getView();
        setFieldMustInput(true, this.abstractFormPlugin, "monthday");
        setFieldMustInput(false, this.abstractFormPlugin, "halfmonthfirstday", "halfmonthsecday", "weekday");
        view.setVisible(Boolean.TRUE, "monthfrequencyrule", "batchgenerate");
        view.setVisible(Boolean.FALSE, "salfmonthfrequencyrule", "weekfrequencyrule");
        model.setValue("halfmonthfirstday", null);
        model.setValue("halfmonthsecday", null);
        model.setValue("weekday", null);
        setCountryVisible();
    }

    /**
     * Returns false while monthday is 0. Otherwise it puts the day into map under the same
     * "monthday" key that CalShowFormServiceHelper.getBatchGenerateForm copies into the dialog.
     */
    @Override
    public boolean checkButtonEnable(BeforeDoOperationEventArgs args, Map<String, Object> map) {
        int selectDay = this.model.getDataEntity().getInt("monthday");
        if (selectDay == 0) {
            return false;
        }
        map.put("monthday", selectDay);
        return true;
    }

    /**
     * Each row holds, in this column order, the frequency key, start, inclusive end, rate date,
     * pay date, and the year and year-month strings from getDate. A createRowCount of 0 adds no
     * rows. With 1, the single period is stored as both first and last.
     */
    @Override
    public int[] batchGenerateCalPeriod(BatchGenerateReturnInfo batchGenerateReturnInfo) {
        int createRowCount = batchGenerateReturnInfo.getCreateRowCount();
        int startDay = batchGenerateReturnInfo.getMonthDay();
        Date startDate = batchGenerateReturnInfo.getStartDate();
        // A monthday of 31 aligns periods to month ends; any other day steps whole months from the
        // first start date.
        boolean notMonthEnd = startDay != 31;
        // The cast requires the model to be an AbstractFormDataModel, and beginInit and endInit
        // bracket the batch insert.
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
        Date endDate;
        for (int index = 0; index < createRowCount; index++) {
            if (notMonthEnd) {
                // 从首期起始日期按月推算，二月末截短的日期不延续到之后各期
                endDate = addMonth(batchGenerateReturnInfo.getStartDate(), index + 1);
            } else {
                // Month-end mode adds a month, which clamps to the last valid day, then takes that
                // month's real last day. Example: a start on the 31st of January reaches
                // February's last day, say the 28th, so the period ends on the 27th. The next
                // start, the 28th, plus a month is 28 March, whose month end is the 31st, so that
                // period ends on the 30th.
                endDate = getLastDayOfMonth(addMonth(startDate, 1));
            }
            // endDate is the exclusive boundary and becomes the next start; the stored end is
            // moved back one day by addDay.
            Date endDateValue = SWCDateTimeUtils.addDay(endDate, -1);
            if (createRowCount == 1) {
                batchGenerateReturnInfo.setLastPeriod(startDate, endDateValue);
                batchGenerateReturnInfo.setFirstPeriod(startDate, endDateValue);
            } else if (index == 0) {
                batchGenerateReturnInfo.setFirstPeriod(startDate, endDateValue);
            } else if (index == createRowCount - 1) {
                batchGenerateReturnInfo.setLastPeriod(startDate, endDateValue);
            }
            try {
                // The pay date is worked out first because getDate also takes it, along with the
                // start and end dates, for the period strings. A payDateUseField of "startdate"
                // anchors it on the start; any other value anchors it on the end.
                Date payDate = ("startdate".equals(payDateUseField)) ? addDayByRule(startDate, payDateRule, payDateDay) : addDayByRule(endDateValue, payDateRule, payDateDay);

                valueSetter.addRow(new Object[] {batchGenerateReturnInfo.getCalFrequencyPkValue(), startDate,
                    endDateValue,
                    ("startdate".equals(rateDateUseField)) ? addDayByRule(startDate, rateDateRule, rateDateDay) : addDayByRule(endDateValue, rateDateRule, rateDateDay),
                    payDate, getDate(periodDateUseField, startDate, endDateValue, payDate, "yyyy"),
                    getDate(periodDateUseField, startDate, endDateValue, payDate, "yyyy-MM")});
            } catch (ParseException e) {
                // On a parse failure the row is dropped and only logged. startDate still advances,
                // so later periods keep their dates.
                logger.error("日期转换异常");
            }
            startDate = endDate;
        }
        // All rows go into entryentity in one call, and the returned array is handed straight back
        // to the caller.
        int[] createNewEntryRow = abstractFormDataModel.batchCreateNewEntryRow("entryentity", valueSetter);
        abstractFormDataModel.endInit();
        return createNewEntryRow;
    }

    /**
     * 日期增加N个月
     */
    public static Date addMonth(Date date, int month) {
        // plusMonths clamps to the last valid day, so the 31st plus one month in a 30-day month
        // lands on the 30th. Both conversions use the system default zone and keep the time of
        // day.
        LocalDateTime localDateTime = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().plusMonths(month);
        Instant instant = localDateTime.atZone(ZoneId.systemDefault()).toInstant();
        return Date.from(instant);
    }

    /**
     * 获取日期所在月的最后一天
     */
    public static Date getLastDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // getActualMaximum gives the length of this date's own month, from 28 to 31, including
        // leap-year February; the time of day is kept.
        int last = cal.getActualMaximum(Calendar.DATE);
        cal.set(Calendar.DAY_OF_MONTH, last);
        return cal.getTime();
    }
}
