/*
 * Defines localizable error messages for base settings; getInfo loads each message through
 * ResManager under the swc-hsbs-common project, filling the {0} and {1} placeholders from args.
 */
package kd.swc.hsbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 基础设置的错误信息
 */
public enum HSBSErrorInfoEnum {

    BASE_FETCH_CFG_FOR_ITEM_CFG_REPETITIVE("基础资料取数项“{0}”已存在社保基数取数配置“{1}”。", "HSBSErrorInfoEnum_0");

    private final String info;

    private final String key;

    HSBSErrorInfoEnum(String info, String key) {
        this.info = info;
        this.key = key;
    }

    public String getInfo(Object... args) {
        return ResManager.loadKDString(info, key, "swc-hsbs-common", args);
    }
}
