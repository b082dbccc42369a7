/*
 * Shared base for the per-frequency pay-period generators. Each subclass constructor fills
 * abstractFormPlugin and model, and the helpers here then read the form's data entity, toggle
 * controls on the plugin's view, shift dates by a configured rule and build the entry-row setter.
 * createTableValueSetter fixes the column order that every subclass row array must follow, and
 * getDate picks which period date feeds the year and month columns.
 */
package kd.swc.hsbs.business.calperiod;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 算薪周期日期生成类
 */
public abstract class AbstractCalPeriodFrequency implements CalPeriodFrequencyService {

    /**
     * Plugin whose view and controls the helpers change, and the model whose data entity they
     * read; both must be set by the subclass constructor before any helper runs.
     */
    protected AbstractFormPlugin abstractFormPlugin;
    protected IDataModel model;

    public void setCountryVisible() {
        DynamicObject salAdminOrg = model.getDataEntity();
        String areaType = salAdminOrg.getString("areatype");
        IFormView formView = abstractFormPlugin.getView();
        // An areatype of "1" hides country and "2" shows it; any other value leaves its visibility
        // as it was.
        if (SWCStringUtils.equals("1", areaType)) {
            formView.setVisible(false, "country");
        } else if (SWCStringUtils.equals("2", areaType)) {
            formView.setVisible(true, "country");
        }
    }

    public Date addDayByRule(Date needAddDate, String rateDateRule, int rateDateDay) {
        // "add" moves the date forward and "sub" moves it back by rateDateDay days, e.g. "sub"
        // with 3 turns the 10th into the 7th; any other rule returns the date unchanged.
        if (SWCStringUtils.equals("add", rateDateRule)) {
            return SWCDateTimeUtils.addDay(needAddDate, rateDateDay);
        } else if (SWCStringUtils.equals("sub", rateDateRule)) {
            return SWCDateTimeUtils.addDay(needAddDate, -rateDateDay);
        }
        return needAddDate;
    }

    /**
     * 设置字段是否必录，并同时控制其可见性
     *
     * @param modelType  是否必录且可见
     * @param fieldNames 字段名称
     */
    public void setFieldMustInput(boolean modelType, AbstractFormPlugin abstractFormPlugin, String... fieldNames) {
        for (String fieldName : fieldNames) {
            FieldEdit fieldEdit = abstractFormPlugin.getControl(fieldName);
            // Mandatory and visible are set from the same flag, so this call never leaves a field
            // required but hidden.
            fieldEdit.setMustInput(modelType);
            fieldEdit.setVisible(fieldName, modelType);
        }
    }

    @Override
    public boolean checkAllowOrNot(CalFrequencyEnum[] notBatchGenerate, String frequencyKey) {
        // valueOf throws for a key that names no CalFrequencyEnum constant, so frequencyKey must
        // be a valid constant name.
        return Arrays.asList(notBatchGenerate).contains(CalFrequencyEnum.valueOf(frequencyKey));
    }

    @Override
    public boolean frequencyNotNull(String frequencyKey) {
        // Returns true when the key is empty, so a true result means no frequency was chosen.
        return SWCStringUtils.isEmpty(frequencyKey);
    }

    public TableValueSetter createTableValueSetter() {
        // Each row passed to addRow must list its seven values in exactly this column order.
        TableValueSetter valueSetter = new TableValueSetter();
        valueSetter.addField("periodcalfrequency");
        valueSetter.addField("startdate");
        valueSetter.addField("enddate");
        valueSetter.addField("ratedate");
        valueSetter.addField("paydate");
        valueSetter.addField("periodyear");
        valueSetter.addField("perioddate");
        return valueSetter;
    }

    public Date getDate(String dateFieldName, Date startDate, Date endDate, Date payDate, String format) throws ParseException {
        // dateFieldName chooses which period date supplies the periodyear and perioddate columns;
        // any other name returns null for both.
        switch (dateFieldName) {
            case "startdate":
                return SWCDateTimeUtils.formatDateToDate(startDate, format);
            case "enddate":
                return SWCDateTimeUtils.formatDateToDate(endDate, format);
            case "paydate":
                return SWCDateTimeUtils.formatDateToDate(payDate, format);
            default:
                return null;
        }
    }
}
