/*
 * Builds half-month pay periods from two chosen days of the month, alternating between a
 * first-half and a second-half period. getEndDate works out where the current period stops as the
 * next period's start, each row ends one day before it, and the loop then moves the window ahead
 * by one half-month. Day 31 on either side means month end and is handled separately so short
 * months do not shift later periods. checkButtonEnable validates the chosen days before
 * generation.
 */
package kd.swc.hsbs.business.calperiod;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbs.common.vo.BatchGenerateReturnInfo;

/**
 * 算薪频率为 半月 的算薪周期日期生成类
 */
public class CalPeriodHalfMonthFrequencyImpl extends AbstractCalPeriodFrequency {

    private static final Log logger = LogFactory.getLog(CalPeriodHalfMonthFrequencyImpl.class);
    /**
     * Day-of-month values treated as a month's final day when the second chosen day is 31.
     */
    private static HashSet<Integer> lastDay = new HashSet<>(16);
    static {
        lastDay.add(29);
        lastDay.add(30);
        lastDay.add(31);
    }
    public CalPeriodHalfMonthFrequencyImpl(AbstractFormPlugin abstractFormPlugin, IDataModel model) {
        this.abstractFormPlugin = abstractFormPlugin;
        this.model = model;
    }

    @Override
    public boolean parametersMandatory() {
        DynamicObject salAdminOrg = model.getDataEntity();
        int secSelectDay = salAdminOrg.getInt("halfmonthsecday");
        int firstSelectDay = salAdminOrg.getInt("halfmonthfirstday");
        // True when either half-month day is still unset, i.e. 0.
        return firstSelectDay == 0 || secSelectDay == 0;
    }

    @Override
    public void setVisible(IDataModel model) {
        IFormView formView = abstractFormPlugin.getView();
        setFieldMustInput(true, abstractFormPlugin, "halfmonthfirstday", "halfmonthsecday");
        setFieldMustInput(false, abstractFormPlugin, "monthday", "weekday");
        formView.setVisible(true, "salfmonthfrequencyrule", "batchgenerate");
        formView.setVisible(false, "monthfrequencyrule", "weekfrequencyrule");
        model.setValue("monthday", null);
        model.setValue("weekday", null);
        setCountryVisible();
    }

    @Override
    public boolean checkButtonEnable(BeforeDoOperationEventArgs args, Map<String, Object> buttonStatus) {
        DynamicObject salAdminOrg = model.getDataEntity();
        int secSelectDay = salAdminOrg.getInt("halfmonthsecday");
        int firstSelectDay = salAdminOrg.getInt("halfmonthfirstday");
        // Both days are stored in buttonStatus before any check, so the caller sees them even when
        // the operation is refused.
        buttonStatus.put("halfmonthfirstday", firstSelectDay);
        buttonStatus.put("halfmonthsecday", secSelectDay);
        FormOperate formOperate = (FormOperate)args.getSource();
        RefObject objNew = new RefObject();
        // When the operation option carries an "operation" variable, no validation is done and the
        // button is allowed.
        if (formOperate.getOption().tryGetVariableValue("operation", objNew)) {
            return true;
        }
        // Unset days refuse the operation but do not cancel it and set no code, unlike the
        // interval failure below.
        if (firstSelectDay == 0 || secSelectDay == 0) {
            return false;
        }
        // The days must lie 13 to 16 apart: 1 and 16 (15) pass, while 1 and 10 (9) cancel the
        // operation with code -2.
        int interval = Math.abs(secSelectDay - firstSelectDay);
        if (interval < 13 || interval > 16) {
            args.setCancel(true);
            buttonStatus.put("code", -2);
            return false;
        }
        return true;
    }

    @Override
    public int[] batchGenerateCalPeriod(BatchGenerateReturnInfo batchGenerateReturnInfo) {
        int firstSelectDay = batchGenerateReturnInfo.getHalfMonthFirstDay();
        int secSelectDay = batchGenerateReturnInfo.getHalfMonthSecDay();
        Date startDate = batchGenerateReturnInfo.getStartDate();
        int createRowCount = batchGenerateReturnInfo.getCreateRowCount();
        // 兼容起始日期和第二个半月相等的情况，例如:4月8日~8日~4月23日~23日，这种交换下值，按照4月23号~23号~5月8日~8号生成算薪期间数据
        if (secSelectDay == Integer.parseInt(SWCDateTimeUtils.format(startDate, "dd"))
            || (lastDay.contains(Integer.parseInt(SWCDateTimeUtils.format(startDate, "dd"))) && secSelectDay == 31)) {
            // Swapping makes the first row start at the second half. With days 1 and 31 and a
            // start of 30 Apr, 30 is in lastDay, so first becomes 31 and second 1.
            int oldFirstSelectDay = firstSelectDay;
            firstSelectDay = secSelectDay;
            secSelectDay = oldFirstSelectDay;
        }
        AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel)model;
        abstractFormDataModel.beginInit();
        // 创建 TableValueSetter
        TableValueSetter valueSetter = createTableValueSetter();
        String rateDateUseField = batchGenerateReturnInfo.getRateDateUseField();
        String rateDateRule = batchGenerateReturnInfo.getRateDateRule();
        int rateDateDay = batchGenerateReturnInfo.getRateDateDay();
        String payDateUseField = batchGenerateReturnInfo.getPayDateUseField();
        String payDateRule = batchGenerateReturnInfo.getPayDateRule();
        int payDateDay = batchGenerateReturnInfo.getPayDateDay();
        String periodDateUseField = batchGenerateReturnInfo.getPeriodDateUseField();
        // endDate is exclusive and marks the next period's start; rows end one day earlier.
        Date endDate = getEndDate(startDate, firstSelectDay, secSelectDay);
        for (int i = 0; i < createRowCount; i++) {
            // With days 1 and 16 and a start of 1 Mar, endDate is 16 Mar, so the row covers 1
            // Mar–15 Mar.
            Date endDateValue = SWCDateTimeUtils.addDay(endDate, -1L);
            if (createRowCount == 1) {
                batchGenerateReturnInfo.setLastPeriod(startDate, endDateValue);
                batchGenerateReturnInfo.setFirstPeriod(startDate, endDateValue);
            } else if (i == 0) {
                batchGenerateReturnInfo.setFirstPeriod(startDate, endDateValue);
            } else if (i == createRowCount - 1) {
                batchGenerateReturnInfo.setLastPeriod(startDate, endDateValue);
            }
            try {
                // The use fields choose the base date: "startdate" uses the period start, and any
                // other value uses the row's end date.
                Date rateDate = "startdate".equals(rateDateUseField) ? addDayByRule(startDate, rateDateRule, rateDateDay) : addDayByRule(endDateValue, rateDateRule, rateDateDay);
                Date payDate = "startdate".equals(payDateUseField) ? addDayByRule(startDate, payDateRule, payDateDay) : addDayByRule(endDateValue, payDateRule, payDateDay);
                valueSetter.addRow(
                    new Object[] {batchGenerateReturnInfo.getCalFrequencyPkValue(), startDate, endDateValue, rateDate, payDate,
                        getDate(periodDateUseField, startDate, endDateValue, payDate, "yyyy"), getDate(periodDateUseField, startDate, endDateValue, payDate, "yyyy-MM")});
            } catch (ParseException e) {
                logger.error("日期转换异常");
            }
            Date prevEndDate = endDate;
            // A first day of 31 alternates: even rows move to the month-end value for the next
            // window, odd rows add one month from the current start.
            if (firstSelectDay == 31) {
                if (i % 2 == 0) {
                    endDate = CalPeriodMonthFrequencyImpl.getLastDayOfMonth(prevEndDate);
                    startDate = prevEndDate;
                } else {
                    endDate = addMonth(startDate,1);
                    startDate = CalPeriodMonthFrequencyImpl.getLastDayOfMonth(prevEndDate);
                }
            } else if (secSelectDay == 31) {
                // A second day of 31 alternates between one month after the current start and the
                // month end of that following month; the old end becomes the new start.
                if (i % 2 == 0) {
                    endDate = addMonth(startDate, 1);
                } else {
                    endDate = CalPeriodMonthFrequencyImpl.getLastDayOfMonth(addMonth(startDate,1));
                }
                startDate = prevEndDate;
            } else {
                // 从首期起始日期按月推算，二月末截短的日期不延续到之后各期
                endDate = i % 2 == 0 ? addMonth(batchGenerateReturnInfo.getStartDate(), i / 2 + 1)
                    : getEndDate(addMonth(batchGenerateReturnInfo.getStartDate(), i / 2 + 1), firstSelectDay, secSelectDay);
                startDate = prevEndDate;
            }
        }
        // 设置数据, 返回已生成的单据体行号
        int[] newEntryStartRow = abstractFormDataModel.batchCreateNewEntryRow("entryentity", valueSetter);
        abstractFormDataModel.endInit();
        return newEntryStartRow;
    }

    /**
     * plusMonths clamps to the month's length, so 31 Jan plus one month gives the last day of
     * February; the conversion uses the system default time zone.
     */
    public static Date addMonth(Date date, int month) {
        LocalDateTime localDateTime = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        LocalDateTime plus = localDateTime.plusMonths(month);
        return Date.from(plus.atZone(ZoneId.systemDefault()).toInstant());
    }

    private Date getEndDate(Date startDate, int firstSelectDay, int secSelectDay) {
        Date endDate;
        Calendar cal = Calendar.getInstance();
        // When the first day comes before the second, the period ends in the start month; a day
        // such as 30 is capped to the month's length, giving 28 or 29 in February.
        if (firstSelectDay < secSelectDay) {
            if (secSelectDay == 31) {
               endDate = CalPeriodMonthFrequencyImpl.getLastDayOfMonth(startDate);
            } else {
                cal.setTime(startDate);
                cal.set(Calendar.DAY_OF_MONTH, Math.min(secSelectDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
                endDate = cal.getTime();
            }
        } else {
            // When the first day is not before the second, the period runs into the next month and
            // ends on the second day there, e.g. start 16 Mar with days 16 and 1 gives 1 Apr.
            cal.setTime(startDate);
            cal.add(Calendar.MONTH,1);
            cal.set(Calendar.DAY_OF_MONTH, secSelectDay);
            endDate = cal.getTime();
        }
        return endDate;
    }
}
