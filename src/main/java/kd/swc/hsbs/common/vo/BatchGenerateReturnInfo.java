/*
 * Carries the settings returned by the batch-generate period dialog, plus the start and end dates
 * of the first and last periods recorded during generation. It is a plain mutable holder: each
 * value is set and read through accessors, with no validation, copying or derived state. Dialog
 * values have one setter each, while the period boundaries are written only in pairs via
 * setFirstPeriod and setLastPeriod and read back through four separate getters.
 */
package kd.swc.hsbs.common.vo;

import java.util.Date;

/**
 * 批量生成期间弹窗的返回信息，以及生成时记录的首个和末个期间
 */
public class BatchGenerateReturnInfo {

    /**
     * Until their setters run, the int fields read as 0 and the reference fields as null, so a
     * reader cannot tell an unset count or day from an explicit 0.
     */
    private Date startDate;
    private int createRowCount;
    /**
     * Typed as Object so any primary-key type fits; nothing here checks it against
     * calFrequencyType.
     */
    private Object calFrequencyPkValue;
    private String calFrequencyType;
    /**
     * The month and half-month days are stored as given, with no range check, so values such as 0
     * or 40 pass through unchanged.
     */
    private int monthDay;
    private int halfMonthFirstDay;
    private int halfMonthSecDay;
    private String rateDateUseField;
    private String rateDateRule;
    private int rateDateDay;
    private String payDateUseField;
    private String payDateRule;
    private int payDateDay;
    private String periodDateUseField;

    /**
     * These four dates have no individual setters; each pair is written together, and a repeated
     * call overwrites both dates of that pair.
     */
    private Date firstPeriodStartDate;
    private Date firstPeriodEndDate;
    private Date lastPeriodStartDate;
    private Date lastPeriodEndDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getCreateRowCount() {
        return createRowCount;
    }

    public void setCreateRowCount(int createRowCount) {
        this.createRowCount = createRowCount;
    }

    public Object getCalFrequencyPkValue() {
        return calFrequencyPkValue;
    }

    public void setCalFrequencyPkValue(Object calFrequencyPkValue) {
        this.calFrequencyPkValue = calFrequencyPkValue;
    }

    public String getCalFrequencyType() {
        return calFrequencyType;
    }

    public void setCalFrequencyType(String calFrequencyType) {
        this.calFrequencyType = calFrequencyType;
    }

    public int getMonthDay() {
        return monthDay;
    }

    public void setMonthDay(int monthDay) {
        this.monthDay = monthDay;
    }

    public int getHalfMonthFirstDay() {
        return halfMonthFirstDay;
    }

    public void setHalfMonthFirstDay(int halfMonthFirstDay) {
        this.halfMonthFirstDay = halfMonthFirstDay;
    }

    public int getHalfMonthSecDay() {
        return halfMonthSecDay;
    }

    public void setHalfMonthSecDay(int halfMonthSecDay) {
        this.halfMonthSecDay = halfMonthSecDay;
    }

    public String getRateDateUseField() {
        return rateDateUseField;
    }

    public void setRateDateUseField(String rateDateUseField) {
        this.rateDateUseField = rateDateUseField;
    }

    public String getRateDateRule() {
        return rateDateRule;
    }

    public void setRateDateRule(String rateDateRule) {
        this.rateDateRule = rateDateRule;
    }

    public int getRateDateDay() {
        return rateDateDay;
    }

    public void setRateDateDay(int rateDateDay) {
        this.rateDateDay = rateDateDay;
    }

    public String getPayDateUseField() {
        return payDateUseField;
    }

    public void setPayDateUseField(String payDateUseField) {
        this.payDateUseField = payDateUseField;
    }

    public String getPayDateRule() {
        return payDateRule;
    }

    public void setPayDateRule(String payDateRule) {
        this.payDateRule = payDateRule;
    }

    public int getPayDateDay() {
        return payDateDay;
    }

    public void setPayDateDay(int payDateDay) {
        this.payDateDay = payDateDay;
    }

    public String getPeriodDateUseField() {
        return periodDateUseField;
    }

    public void setPeriodDateUseField(String periodDateUseField) {
        this.periodDateUseField = periodDateUseField;
    }

    /**
     * Nothing checks that startDate precedes endDate or that either is non-null.
     */
    public void setFirstPeriod(Date startDate, Date endDate) {
        this.firstPeriodStartDate = startDate;
        this.firstPeriodEndDate = endDate;
    }

    /**
     * Independent of setFirstPeriod: the last-period pair stays null until this is called,
     * whatever the first pair holds.
     */
    public void setLastPeriod(Date startDate, Date endDate) {
        this.lastPeriodStartDate = startDate;
        this.lastPeriodEndDate = endDate;
    }

    public Date getFirstPeriodStartDate() {
        return firstPeriodStartDate;
    }

    public Date getFirstPeriodEndDate() {
        return firstPeriodEndDate;
    }

    public Date getLastPeriodStartDate() {
        return lastPeriodStartDate;
    }

    public Date getLastPeriodEndDate() {
        return lastPeriodEndDate;
    }
}
