/*
 * Saves two enabled fetch configs whose relation entries compare with the fetch-item codes A_ITEM
 * and B_ITEM. It then saves those two items and links A_ITEM to config B and B_ITEM to config A
 * through config items. Config A now leads to B and B back to A, so the cycle check started from A
 * has a loop to find. The configs must exist before item() runs, because each config item stores
 * one of them. main prints the check's result code, the config names on the cycle, and the
 * reference look-up's answer for both item ids.
 */
package example;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.ConditionValueTypeEnum;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;

/**
 * Plays the platform's part: saves two fetch configs that take each other's fetch items, then runs
 * FetchConfigHelper's cycle check and reference look-up on them and prints the answers.
 */
public class Example {

    public static void main(String[] args) {
        DynamicObject configA = config("工资取数", "A_ITEM");
        DynamicObject configB = config("考勤取数", "B_ITEM");
        // Config A compares with A_ITEM, and A_ITEM is configured by B, so A leads to B; itemB
        // then closes the loop from B back to A.
        DynamicObject itemA = item("A_ITEM", "出勤天数", configB);
        DynamicObject itemB = item("B_ITEM", "基本工资", configA);

        // The check needs only the starting config id; the configs it walks to come from the saved
        // rows.
        FetchItemCheckResultVo cycle = FetchConfigHelper.checkFetchConfigCycle(configA.getLong("id"));
        System.out.println("checkFetchConfigCycle(" + configA.getString("name") + "): result " + cycle.getCheckResult()
                + ", configs on the cycle " + cycle.getNameList());
        System.out.println("selectFetchConfigEntityList: " + FetchConfigHelper.selectFetchConfigEntityList(
                Arrays.asList(itemA.getLong("id"), itemB.getLong("id"))));
    }

    private static DynamicObject config(String name, String itemCode) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfig");
        DynamicObject config = helper.generateEmptyDynamicObject();
        config.set("name", name);
        config.set("enable", "1");
        DynamicObject relation = config.getDynamicObjectCollection("relationentity").addNew();
        // The fetch-item value type makes the compare value below be read as a fetch-item unique
        // code.
        relation.set("valuetype", ConditionValueTypeEnum.TYPE_FTITEM.getCode());
        relation.set("comparevalue", itemCode);
        helper.saveOne(config);
        return config;
    }

    private static DynamicObject item(String code, String name, DynamicObject config) {
        SWCDataServiceHelper itemHelper = new SWCDataServiceHelper("hsbs_fetchitem");
        DynamicObject item = itemHelper.generateEmptyDynamicObject();
        item.set("uniquecode", code);
        item.set("name", name);
        item.set("enable", "1");
        // The item is saved first so that it has an id when the config item refers to it.
        itemHelper.saveOne(item);
        SWCDataServiceHelper configItemHelper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        DynamicObject configItem = configItemHelper.generateEmptyDynamicObject();
        configItem.set("fetchitem", item);
        configItem.set("fetchconfig", config);
        // Config type "0" goes with the fetchconfig field, as in the tests, where type "2" goes
        // with custfetchconfig.
        configItem.set("configtype", "0");
        configItem.set("enable", "1");
        configItemHelper.saveOne(configItem);
        return item;
    }
}
