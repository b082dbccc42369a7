/*
 * Drives calendar period generation for each pay frequency through CalPeriodFrequencyFactory. It
 * also checks the field and button rules each frequency service applies to the calendar period
 * type form, and the show parameters CalShowFormServiceHelper builds. Each generation opens a
 * fresh anonymous form model and fills a BatchGenerateReturnInfo the way the batch-generate
 * dialog's answer would. It then reads the produced entry rows back as start..end strings. The
 * model and info fields are replaced by every open and generate call, so an assertion on them
 * refers to the latest call only.
 */
package kd.swc.hsbs.business.calperiod;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbs.common.vo.BatchGenerateReturnInfo;

class CalPeriodFrequencyTest {

    private AbstractFormDataModel model;
    private BatchGenerateReturnInfo info;
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() { };

    /**
     * A new model and a new view are made on every call, so rows from an earlier generation never
     * carry over. The service is bound to this plugin and model.
     */
    private CalPeriodFrequencyService open(String type) {
        model = new AbstractFormDataModel("hsbs_calperiodtype") { };
        plugin.setView(new IFormView(model));
        return CalPeriodFrequencyFactory.getCalPeriodFrequencyService(type, plugin, model);
    }

    private static Date d(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(s);
    }

    private static String f(Date date, String p) {
        // A null date prints as "-". This is how rows that got no dates, as for YEAR, show up in
        // the expected lists.
        return date == null ? "-" : new SimpleDateFormat(p).format(date);
    }

    private static long frequency(String type) {
        // Saves a real frequency record so that the generated rows can reference it and
        // periodcalfrequency.type can be read back.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_calfrequency");
        DynamicObject freq = helper.generateEmptyDynamicObject();
        freq.set("type", type);
        helper.saveOne(freq);
        return freq.getLong("id");
    }

    /** Generates count periods the way the batch-generate dialog's answer drives it; rows as "MM-dd..MM-dd". */
    private List<String> generate(String type, String start, int count, int... days) throws Exception {
        info = new BatchGenerateReturnInfo();
        info.setCalFrequencyPkValue(frequency(type));
        info.setCalFrequencyType(type);
        info.setStartDate(d(start));
        info.setCreateRowCount(count);
        // days is optional. The first value serves both as the month day and as the first
        // half-month day, the second value is the second half-month day, and a missing value
        // becomes 0.
        info.setMonthDay(days.length > 0 ? days[0] : 0);
        info.setHalfMonthFirstDay(days.length > 0 ? days[0] : 0);
        info.setHalfMonthSecDay(days.length > 1 ? days[1] : 0);
        // The rate date is the end date plus 2 days, the pay date is the end date minus 1 day, and
        // the period date follows the start date. monthlyPeriods checks the resulting values.
        info.setRateDateUseField("enddate");
        info.setRateDateRule("add");
        info.setRateDateDay(2);
        info.setPayDateUseField("enddate");
        info.setPayDateRule("sub");
        info.setPayDateDay(1);
        info.setPeriodDateUseField("startdate");
        // batchGenerateCalPeriod returns one int per created row, so its length must equal the
        // requested count.
        int[] rows = open(type).batchGenerateCalPeriod(info);
        assertEquals(count, rows.length);
        return model.getDataEntity().getDynamicObjectCollection("entryentity").stream()
            .map(r -> f(r.getDate("startdate"), "MM-dd") + ".." + f(r.getDate("enddate"), "MM-dd"))
            .collect(Collectors.toList());
    }

    @Test
    void monthlyPeriods() throws Exception {
        // Monthly from day 1, each period ends the day before the next month's start. In 2026
        // January ends on 01-31 and February on 02-28.
        assertEquals(Arrays.asList("01-01..01-31", "02-01..02-28", "03-01..03-31"), generate("MONTH", "2026-01-01", 3, 1));
        List<String> rest = model.getDataEntity().getDynamicObjectCollection("entryentity").stream()
            .map(r -> f(r.getDate("ratedate"), "MM-dd") + " " + f(r.getDate("paydate"), "MM-dd") + " "
                + f(r.getDate("periodyear"), "yyyy") + " " + f(r.getDate("perioddate"), "yyyy-MM") + " "
                + r.getString("periodcalfrequency.type"))
            .collect(Collectors.toList());
        // Traced for January: end 01-31 plus 2 days gives rate date 02-02, and minus 1 day gives
        // pay date 01-30. The start date gives period year 2026 and period 2026-01.
        assertEquals(Arrays.asList("02-02 01-30 2026 2026-01 MONTH", "03-02 02-27 2026 2026-02 MONTH",
            "04-02 03-30 2026 2026-03 MONTH"), rest);
        // The service writes the first and last period bounds back into the info object it was
        // given.
        assertEquals("01-01 01-31 03-01 03-31", f(info.getFirstPeriodStartDate(), "MM-dd") + " "
            + f(info.getFirstPeriodEndDate(), "MM-dd") + " " + f(info.getLastPeriodStartDate(), "MM-dd") + " "
            + f(info.getLastPeriodEndDate(), "MM-dd"));
    }

    @Test
    void otherFrequencies() throws Exception {
        // Day 31 falls back to the month's last day when a month lacks it. The February start
        // becomes 02-28, so January's period ends 02-27 and the next one runs to 03-30.
        assertEquals(Arrays.asList("01-31..02-27", "02-28..03-30"), generate("MONTH", "2026-01-31", 2, 31));
        // a day that February lacks comes back after it
        assertEquals(Arrays.asList("01-30..02-27", "02-28..03-29", "03-30..04-29"), generate("MONTH", "2027-01-30", 3, 30));
        // With half-month days 15 and 30, February 2027 has no day 30, so its second half starts
        // 02-28. March has day 30 again, so the March first half runs from 03-15 to 03-29.
        assertEquals(Arrays.asList("02-15..02-27", "02-28..03-14", "03-15..03-29"),
            generate("HALF_MONTH", "2027-02-15", 3, 15, 30));
        // Weekly periods span 7 days and biweekly periods 14 days, counted from the start date.
        assertEquals(Arrays.asList("01-05..01-11", "01-12..01-18"), generate("WEEK", "2026-01-05", 2));
        assertEquals(Arrays.asList("01-05..01-18", "01-19..02-01"), generate("BIWEEKLY", "2026-01-05", 2));
        // With days 1 and 16, each second half runs to the day before the next month's day 1. This
        // gives 01-16..01-31 and 02-16..02-28.
        assertEquals(Arrays.asList("01-01..01-15", "01-16..01-31", "02-01..02-15", "02-16..02-28"),
            generate("HALF_MONTH", "2026-01-01", 4, 1, 16));
        // Daily periods are one day each and cross month ends without a gap.
        assertEquals(Arrays.asList("01-30..01-30", "01-31..01-31", "02-01..02-01"), generate("DAY", "2026-01-30", 3));
        // For YEAR the rows are created but carry no start or end date, yet each row still holds
        // the frequency.
        assertEquals(Arrays.asList("-..-", "-..-"), generate("YEAR", "2026-01-01", 2));
        assertEquals("YEAR", model.getDataEntity().getDynamicObjectCollection("entryentity").get(1)
            .getString("periodcalfrequency.type"));
    }

    private static BeforeDoOperationEventArgs args(String variable) {
        FormOperate operate = new FormOperate();
        // A null variable leaves the operation option empty. Otherwise the named variable is set
        // to "true", which lets the last checkButtonEnable call below pass despite invalid days.
        if (variable != null) {
            operate.getOption().setVariableValue(variable, "true");
        }
        return new BeforeDoOperationEventArgs(operate);
    }

    @Test
    void frequencyRules() {
        CalPeriodFrequencyService month = open("MONTH");
        IFormView view = plugin.getView();
        // Values for other frequencies are set first so that setVisible can be seen clearing them.
        model.setValue("areatype", "1");
        model.setValue("weekday", 3);
        model.setValue("halfmonthfirstday", 1);
        // The monthly service makes its parameters mandatory, while the half-monthly one does not.
        assertTrue(month.parametersMandatory());
        month.setVisible(model);
        assertTrue(view.getMustInput("monthday") && view.getVisible("monthday"));
        for (String key : new String[] {"halfmonthfirstday", "halfmonthsecday", "weekday", "salfmonthfrequencyrule",
            "weekfrequencyrule", "country"}) {
            assertFalse(view.getVisible(key), key);
        }
        assertFalse(view.getMustInput("halfmonthfirstday"));
        assertTrue(view.getVisible("monthfrequencyrule") && view.getVisible("batchgenerate"));
        // setVisible for the monthly frequency resets weekday and halfmonthfirstday to 0, so their
        // sum is 0.
        assertEquals(0, model.getDataEntity().getInt("weekday") + model.getDataEntity().getInt("halfmonthfirstday"));
        model.setValue("areatype", "2");
        month.setVisible(model);
        // Area type 2 shows the country field, which stays hidden under area type 1.
        assertTrue(view.getVisible("country"));

        CalPeriodFrequencyService half = open("HALF_MONTH");
        Map<String, Object> status = new HashMap<>();
        // With no half-month days set, the button check fails.
        assertFalse(half.checkButtonEnable(args(null), status));
        model.setValue("halfmonthfirstday", 1);
        model.setValue("halfmonthsecday", 16);
        assertTrue(half.checkButtonEnable(args(null), status));
        // A passing check copies the second half-month day, 16, into the status map.
        assertEquals(16, status.get("halfmonthsecday"));
        model.setValue("halfmonthsecday", 10);
        BeforeDoOperationEventArgs args = args(null);
        // A second day of 10, before the first day's 16, fails the check. The event is cancelled
        // and the status code becomes -2.
        assertFalse(half.checkButtonEnable(args, status));
        assertTrue(args.isCancel());
        assertEquals(-2, status.get("code"));
        assertTrue(half.checkButtonEnable(args("operation"), status));
        assertFalse(half.parametersMandatory());
        // checkAllowOrNot gives true here because YEAR is among the listed frequencies.
        assertTrue(half.checkAllowOrNot(new CalFrequencyEnum[] {CalFrequencyEnum.SEASON, CalFrequencyEnum.YEAR,
            CalFrequencyEnum.OTHER, CalFrequencyEnum.HALF_YEAR}, "YEAR"));
        assertTrue(half.frequencyNotNull(""));
    }

    @Test
    void showForms() {
        Map<String, Object> params = new HashMap<>();
        params.put("calfrequency", frequency("HALF_MONTH"));
        params.put("calfrequency.type", "HALF_MONTH");
        params.put("weekday", 0);
        params.put("halfmonthfirstday", 1);
        params.put("halfmonthsecday", 16);
        params.put("monthday", 0);
        params.put("calPeriod", 12L);
        CloseCallBack callBack = new CloseCallBack("CalPeriodTypeEdit", "batchgenerate");
        // The batch-generate dialog is a modal hsbs_calperiodgenerate form. It carries the
        // parameters map as its custom params and the same callback instance.
        FormShowParameter dialog = CalShowFormServiceHelper.getBatchGenerateForm(params, callBack);
        assertEquals("hsbs_calperiodgenerate", dialog.getFormId());
        assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
        assertEquals(params, dialog.getCustomParams());
        assertSame(callBack, dialog.getCloseCallBack());

        // The calendar period form opens the given key in EDIT status as a new main tab, with the
        // page id it was given.
        BaseShowParameter page = CalShowFormServiceHelper.getCalPeriodForm(12L, "page1");
        assertEquals("hsbs_calperiodtype 12 page1 MainNewTabPage EDIT", page.getFormId() + " " + page.getPkId() + " "
            + page.getPageId() + " " + page.getOpenStyle().getShowType() + " " + page.getStatus());
    }
}
