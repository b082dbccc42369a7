/*
 * Checks calculation frequency records before they are saved. It returns a map from primary key to
 * error message, which is empty when every record passes. checkUnique groups the incoming records
 * by country and type and flags a second record of the same non-OTHER type within one country. It
 * then loads the enabled records of those countries, and buildValidateResult compares each kept
 * record with them by type and name, skipping the record's own stored row.
 */
package kd.swc.hsbs.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class CalFrequencyServiceHelper {

    /**
     * 保存前校验：1、频次名称唯一 2、同种频次类型不能超过1个
     *
     * @param dynamicObjects 打算更新的数据
     * @return 返回校验失败的结果: 主键id ：错误提示
     */
    public static Map<Long, String> checkUnique(List<DynamicObject> dynamicObjects) {
        Map<Long, String> result = new HashMap<>(dynamicObjects.size());
        if (SWCListUtils.isEmpty(dynamicObjects)) {
            return result;
        }
        String typeErrorMsg = ResManager.loadKDString("该国家/地区已存在多条频度类型为%s、使用状态为“可用”的数据。", "CalFrequencyServiceHelper_1", "swc-hsbs-business");

        SWCDataServiceHelper calFrequencyServiceHelper = new SWCDataServiceHelper("hsbs_calfrequency");
        //1.本次更新的数据
        //1.1根据国家分组
        Map<Long, Map<String, DynamicObject>> groupByCountryId = new HashMap<>(dynamicObjects.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Inside each country the map is keyed by type. The first record of a type is kept,
            // and any later record of that type is reported here and is not checked against the
            // database.
            Map<String, DynamicObject> groupList = groupByCountryId.computeIfAbsent(dynamicObject.getLong("country.id"), val -> new HashMap<>(10));
            // 1.2.1、判断本次更新的频度类型是否重复
            String frequencyType = dynamicObject.getString("type");
            if (groupList.containsKey(frequencyType) && !CalFrequencyEnum.OTHER.equals(CalFrequencyEnum.valueOf(frequencyType))) {
                result.put((Long) dynamicObject.getPkValue(), String.format(Locale.ROOT, typeErrorMsg, CalFrequencyEnum.valueOf(frequencyType).getI18nName().loadKDString()));
            } else {
                // 频度类型为其他的可有多条，每条都与数据库校验
                groupList.put(CalFrequencyEnum.OTHER.equals(CalFrequencyEnum.valueOf(frequencyType)) ? frequencyType + groupList.size() : frequencyType, dynamicObject);
            }
        }

        // 2、校验数据库数据

        // 查询相关国家下可用的数据
        QFilter countryFilter = new QFilter("country", "in", groupByCountryId.keySet());
        QFilter enableFilter = new QFilter("enable", "=", "1");
        countryFilter.and(enableFilter);
        // Loads only rows with enable "1" in the countries being saved; countries with no such row
        // are skipped later.
        DynamicObject[] calFrequenciesQuery = calFrequencyServiceHelper.query("name,type,country.id", countryFilter.toArray());

        Map<Long, List<DynamicObject>> groupCalFrequenciesQuery = new HashMap<>(dynamicObjects.size());
        // 根据国家分组
        for (DynamicObject calFrequency : calFrequenciesQuery) {
            List<DynamicObject> queryGroupList = groupCalFrequenciesQuery.computeIfAbsent(calFrequency.getLong("country.id"), val -> new ArrayList<>(10));
            queryGroupList.add(calFrequency);
        }

        // The result already holds the duplicates found within the batch; buildValidateResult adds
        // database conflicts to the same map and returns it.
        return buildValidateResult(groupByCountryId, groupCalFrequenciesQuery, result);
    }

    /**
     * 构建校验结果
     *
     * @param groupByCountryId          按照国家分组更新的数据
     * @param groupCalFrequenciesQuery  按照国家分组数据库中的数据
     * @param result                    校验结果
     */
    private static Map<Long, String> buildValidateResult(Map<Long, Map<String, DynamicObject>> groupByCountryId,
                                                         Map<Long, List<DynamicObject>> groupCalFrequenciesQuery, Map<Long, String> result) {
        String nameErrorMsg = ResManager.loadKDString("该国家/地区已存在多条频度相同、使用状态为“可用”的数据。", "CalFrequencyServiceHelper_0", "swc-hsbs-business");
        String typeErrorMsg = ResManager.loadKDString("该国家/地区已存在多条频度类型为%s、使用状态为“可用”的数据。", "CalFrequencyServiceHelper_1", "swc-hsbs-business");
        for (Map.Entry<Long, Map<String, DynamicObject>> entry : groupByCountryId.entrySet()) {
            Long countryId = entry.getKey();
            Map<String, DynamicObject> validateGroupData = entry.getValue();
            List<DynamicObject> queryGroupList = groupCalFrequenciesQuery.get(countryId);
            if (SWCListUtils.isEmpty(queryGroupList)) {
                continue;
            }
            // 遍历更新数据
            for (Map.Entry<String, DynamicObject> validateCalFrequency : validateGroupData.entrySet()) {
                String name = validateCalFrequency.getValue().getString("name");
                String type = validateCalFrequency.getValue().getString("type");
                Long validatePkValue = (Long) validateCalFrequency.getValue().getPkValue();

                // 遍历数据库中的数据
                for (DynamicObject queryCalFrequency : queryGroupList) {
                    Long queryPkValue = (Long) queryCalFrequency.getPkValue();
                    // 是更新操作还是新增操作
                    if (validatePkValue != null && validatePkValue.equals(queryPkValue)) {
                        // 同一条数据，跳过
                        continue;
                    }

                    // OTHER records are checked only by name: any stored row with the same name is
                    // a conflict, whatever its type.
                    if (CalFrequencyEnum.valueOf(type).equals(CalFrequencyEnum.OTHER)) {
                        // 数据库中频度相同的数据校验
                        if (SWCStringUtils.equals(name, queryCalFrequency.getString("name"))) {
                            result.put(validatePkValue, nameErrorMsg);
                            break;
                        }
                        continue;
                    }


                    // 数据库中频度类型相同的数据校验
                    if (SWCStringUtils.equals(type, queryCalFrequency.getString("type"))) {
                        result.put(validatePkValue, String.format(Locale.ROOT, typeErrorMsg, CalFrequencyEnum.valueOf(type).getI18nName().loadKDString()));
                        break;
                    }
                    // 同一国家/地区下名称不能相同
                    if (SWCStringUtils.equals(name, queryCalFrequency.getString("name"))) {
                        result.put(validatePkValue, nameErrorMsg);
                        break;
                    }

                }
            }
        }
        return result;
    }
}
