// Stand-in for the salary base platform's condition field types (kd.swc.hsbp): the code of each kind of field.
package kd.swc.hsbp.common.enums;

public enum ConditionFieldTypeEnum {

    TYPE_TEXT("text"), TYPE_NUM("num"), TYPE_DATE("date"), TYPE_ENUM("enum"), TYPE_ID("id");

    private final String code;

    ConditionFieldTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
