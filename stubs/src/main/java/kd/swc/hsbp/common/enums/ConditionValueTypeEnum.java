// Stand-in for the salary base platform's condition value types (kd.swc.hsbp): a compare value that is a fetch item.
package kd.swc.hsbp.common.enums;

public enum ConditionValueTypeEnum {

    TYPE_FTITEM("ftitem");

    private final String code;

    ConditionValueTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
