/*
 * Picks the pay-period generator that matches a frequency key, passing the same plugin and model
 * to each. An empty key and any constant without its own case get DefaultFrequencyImpl; a
 * non-empty key that is not a CalFrequencyEnum name makes valueOf throw.
 */
package kd.swc.hsbs.business.calperiod;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 算薪频率工厂类，根据算新频率的不同采用不同的实现
 */
public class CalPeriodFrequencyFactory {

    public static CalPeriodFrequencyService getCalPeriodFrequencyService(String frequencyKey, AbstractFormPlugin abstractFormPlugin,
            IDataModel model) {

        if (SWCStringUtils.isEmpty(frequencyKey)) {
            return new DefaultFrequencyImpl(abstractFormPlugin, model);
        }

        CalFrequencyEnum calFrequencyEnum = CalFrequencyEnum.valueOf(frequencyKey);
        CalPeriodFrequencyService calPeriodFrequencyService;
        switch (calFrequencyEnum) {
            case MONTH:
                calPeriodFrequencyService = new CalPeriodMonthFrequencyImpl(abstractFormPlugin, model);
                break;
            // WEEK falls through to BIWEEKLY, so both share the week implementation.
            case WEEK:

            case BIWEEKLY:
                calPeriodFrequencyService = new CalPeriodWeekFrequencyImpl(abstractFormPlugin, model);
                break;
            case HALF_MONTH:
                calPeriodFrequencyService = new CalPeriodHalfMonthFrequencyImpl(abstractFormPlugin, model);
                break;
            case DAY:
                calPeriodFrequencyService = new CalPeriodDayFrequencyImpl(abstractFormPlugin, model);
                break;
            default:
                calPeriodFrequencyService = new DefaultFrequencyImpl(abstractFormPlugin, model);
                break;
        }
        return calPeriodFrequencyService;
    }
}
