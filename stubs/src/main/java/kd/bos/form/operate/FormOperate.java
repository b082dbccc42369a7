// Stand-in for the Cosmic platform's form operation (kd.bos): carries its operate option.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {

    private final OperateOption option = new OperateOption();

    public OperateOption getOption() {
        return option;
    }
}
