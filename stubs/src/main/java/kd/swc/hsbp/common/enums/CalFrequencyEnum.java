// Stand-in for the salary base platform's salary frequency types (kd.swc.hsbp), with their names.
package kd.swc.hsbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum CalFrequencyEnum {

    MONTH("月"), WEEK("周"), BIWEEKLY("双周"), HALF_MONTH("半月"), DAY("日"), SEASON("季度"), HALF_YEAR("半年"),
    YEAR("年"), OTHER("其他");

    private final String name;

    CalFrequencyEnum(String name) {
        this.name = name;
    }

    public I18nName getI18nName() {
        return new I18nName(name, "CalFrequencyEnum_" + name());
    }

    /** A resource text of the frequency's name. */
    public static class I18nName {

        private final String text;
        private final String key;

        I18nName(String text, String key) {
            this.text = text;
            this.key = key;
        }

        public String loadKDString() {
            return ResManager.loadKDString(text, key, "swc-hsbp-common");
        }
    }
}
