/*
 * Fallback frequency handling for types without a day rule. It hides every rule panel and the
 * batch-generate control, clears all day fields, and never enables the batch-generate button.
 * parametersMandatory is false only for the four types in NOT_BATCH_GENERATE.
 * batchGenerateCalPeriod only adds blank rows carrying the frequency key and records no first or
 * last period.
 */
package kd.swc.hsbs.business.calperiod;

import java.util.Arrays;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbs.common.vo.BatchGenerateReturnInfo;

/**
 * 默认实现，隐藏频率规则并清空相关字段
 */
public class DefaultFrequencyImpl extends AbstractCalPeriodFrequency {

    /**
     * These frequency types are excluded from batch generation, and parametersMandatory tests
     * membership here.
     */
    private static final CalFrequencyEnum[] NOT_BATCH_GENERATE = {CalFrequencyEnum.SEASON, CalFrequencyEnum.YEAR,
        CalFrequencyEnum.OTHER, CalFrequencyEnum.HALF_YEAR
    };

    public DefaultFrequencyImpl(AbstractFormPlugin abstractFormPlugin, IDataModel model) {
        this.abstractFormPlugin = abstractFormPlugin;
        this.model = model;
    }

    @Override
    public boolean parametersMandatory() {
        // valueOf throws IllegalArgumentException if calfrequency.type is not a CalFrequencyEnum
        // name. Example: YEAR is listed, so the result is false, while a type not listed gives
        // true.
        String frequency = this.model.getDataEntity().getString("calfrequency.type");
        return !Arrays.asList(NOT_BATCH_GENERATE).contains(CalFrequencyEnum.valueOf(frequency));
    }

    @Override
    public void setVisible(IDataModel model) {
        IFormView view = this.abstractFormPlugin.getView();
        // No day field stays required, because this variant has no day rule to enforce.
        setFieldMustInput(false, this.abstractFormPlugin, "monthday", "weekday", "halfmonthfirstday",
            "halfmonthsecday");
        view.setVisible(Boolean.FALSE, "monthfrequencyrule", "weekfrequencyrule", "salfmonthfrequencyrule",
            "batchgenerate");
        view.setVisible(Boolean.FALSE, "batchgenerate");
        // All four day fields are cleared so values from a previously chosen frequency are not
        // kept.
        model.setValue("halfmonthfirstday", null);
        model.setValue("halfmonthsecday", null);
        model.setValue("monthday", null);
        model.setValue("weekday", null);
        setCountryVisible();
    }

    @Override
    public boolean checkButtonEnable(BeforeDoOperationEventArgs args, Map<String, Object> map) {
        // Always returns false, so batch generation is never started from this variant.
        return false;
    }

    @Override
    public int[] batchGenerateCalPeriod(BatchGenerateReturnInfo batchGenerateReturnInfo) {
        int createRowCount = batchGenerateReturnInfo.getCreateRowCount();
        AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel) this.model;
        abstractFormDataModel.beginInit();
        TableValueSetter valueSetter = this.createTableValueSetter();
        for (int i = 0; i < createRowCount; i++) {
            // Each row sets only the frequency key. The six nulls fill the start, end, rate date,
            // pay date, year and year-month columns, matching the seven-column layout the dated
            // variants write.
            valueSetter.addRow(new Object[] {batchGenerateReturnInfo.getCalFrequencyPkValue(), null, null, null, null, null,
                null});
        }
        // Unlike the dated variants, no first or last period is set on batchGenerateReturnInfo
        // here.
        int[] createNewEntryRow = abstractFormDataModel.batchCreateNewEntryRow("entryentity", valueSetter);
        abstractFormDataModel.endInit();
        return createNewEntryRow;
    }
}
