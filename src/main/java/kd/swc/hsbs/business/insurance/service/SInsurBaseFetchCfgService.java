/*
 * Reads and checks insurance base fetch configurations (hsbs_sinsbsfetchcfg) and the base fetch
 * items (sitbs_basefetchitem) they reference through basefetchitem. Lookups return plain maps or
 * Guava tables keyed by config key, item id or item name. getBaseFetchItemInfoByStatus is the
 * shared item query, reused by the config lookup and by the duplicate check.
 * getRepetitiveExtendedDataEntity builds a (country id, item id) table from the entities being
 * saved and merges in stored enabled configs through queryRepetitiveExtendedDataEntity. It then
 * reports entities whose pair belongs to a config with another boid.
 */
package kd.swc.hsbs.business.insurance.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbs.common.enums.HSBSErrorInfoEnum;

public class SInsurBaseFetchCfgService {

    private static final Log log = LogFactory.getLog(SInsurBaseFetchCfgService.class);

    /**
     * 根据保险基础资料取数配置Id获取基础数据取数项详细信息
     *
     * @param insuranceBaseFetchCfgIds 保险基础资料取数配置Id
     * @param status 类型
     * @return map Map<保险基础资料取数配置Id, Map<最小字段标识, 字段值>>
     */
    public static Map<String, Map<String, String>> getBaseFetchItemInfoByCfg(
            Collection<Long> insuranceBaseFetchCfgIds, int status) {
        // Keys the result by each config's id, read as a string.
        return getBaseFetchItemDetailByCfg(insuranceBaseFetchCfgIds, status, "id");
    }

    /**
     * 根据保险基础资料取数配置Id获取基础数据取数项详细信息
     *
     * @param insuranceBaseFetchCfgIds 保险基础资料取数配置Id
     * @param status 类型
     * @param fieldKey 取数配置的主键字段，id BoId
     * @return Map<取数配置fieldKey字段值, Map<最小字段标识, 字段值>>
     */
    public static Map<String, Map<String, String>> getBaseFetchItemDetailByCfg(
            Collection<Long> insuranceBaseFetchCfgIds, int status, String fieldKey) {
        HRBaseServiceHelper baseFetchCfgHelper = new HRBaseServiceHelper(
                "hsbs_sinsbsfetchcfg");
        QFilter filter = null;
        // Status 0 uses the always-true condition 1 = 1, so every config is read and the id
        // collection is ignored.
        if (0 == status) {
            filter = new QFilter("1", "=", 1);
        } else {
            filter = new QFilter("id", "in", insuranceBaseFetchCfgIds);
        }
        // 查询insuranceBaseFetchCfgId 关联的基础数据
        DynamicObjectCollection baseCfgFetchDys = baseFetchCfgHelper.queryOriginalCollection(
                "id,number,basefetchitem",
                filter.toArray());
        if (baseCfgFetchDys == null || baseCfgFetchDys.size() == 0) {
            return new HashMap<>(0);
        }
        // Map<取数配置fieldKey字段值, 保险基础资料取数项Id>
        Map<String, Long> baseFetchCfgMap = baseCfgFetchDys.stream().filter(
                baseCfgFetchDy -> baseCfgFetchDy.getDynamicObjectType().getProperties().containsKey(fieldKey))
                .collect(Collectors.toMap(baseCfgFetchDy -> baseCfgFetchDy.getString(fieldKey),
                        baseCfgFetchDy -> baseCfgFetchDy.getLong("basefetchitem"),
                        (oldVal, newVal) -> oldVal));
        // Map<保险基础资料取数项Id, Map<最小字段标识, 字段值>>
        Map<Long, Map<String, String>> baseFetchItemInfo =
                getBaseFetchItemInfoByStatus(baseFetchCfgMap.values(), 1);
        // Status 1 above restricts the item query to the referenced ids. Configs whose item was
        // not found are left out, so configs 7→item 20 and 8→item 99 with only item 20 stored
        // yield just key "7".
        Map<String, Map<String, String>> baseFetchCfgInfo = new HashMap<>(baseFetchItemInfo.size());
        for (Map.Entry<String, Long> baseFetchCfgInfoEntry : baseFetchCfgMap.entrySet()) {
            Map<String, String> baseFetchItemDetailInfo = baseFetchItemInfo.get(baseFetchCfgInfoEntry.getValue());
            if (baseFetchItemDetailInfo == null) {
                continue;
            }
            baseFetchCfgInfo.put(baseFetchCfgInfoEntry.getKey(), baseFetchItemDetailInfo);
        }
        return baseFetchCfgInfo;
    }

    /**
     * Returns, per item id, a map holding that item's number, name and id as strings. Status 0
     * reads all items, and any other value filters by the given ids. A null query result yields an
     * empty map. Any exception is logged and rethrown as KDBizException with an empty error code,
     * and the full result is logged at info level.
     */
    public static Map<Long, Map<String, String>> getBaseFetchItemInfoByStatus(Collection<Long> inputInsuranceBaseFetchItemIds, int status) {
        Map<Long, Map<String, String>> resultMap = new HashMap<>(16);
        try {
            HRBaseServiceHelper baseFetchItemHelper = new HRBaseServiceHelper("sitbs_basefetchitem");
            QFilter qFilter = null;

            if(0 == status) {
                qFilter = new QFilter("1", "=", 1);
            } else {
                qFilter = new QFilter("id", "in", inputInsuranceBaseFetchItemIds);
            }
            DynamicObject[] baseFetchItemDys = baseFetchItemHelper.query(
                    "id,name,number", qFilter.toArray());
            if (baseFetchItemDys != null) {
                for (DynamicObject baseFetchItemDy : baseFetchItemDys) {
                    Map<String, String> fieldMap = new HashMap<>(16);
                    fieldMap.put("number", baseFetchItemDy.getString("number"));
                    fieldMap.put("name", baseFetchItemDy.getString("name"));
                    fieldMap.put("id", baseFetchItemDy.getString("id"));
                    resultMap.put(baseFetchItemDy.getLong("id"), fieldMap);
                }
            }
        } catch (Exception ex) {
            log.error("SInsurBaseFetchCfgService.getBaseFetchItemInfoByStatus: query base error, ", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.toString()));
        }
        log.info("SInsurBaseFetchCfgService.getBaseFetchItemInfoByStatus: resultMap is {}", resultMap.toString());
        return resultMap;

    }

    /**
     * Builds a table with one row per item name and the columns name, number, id, status and
     * enable. Items that share a name write into the same row, so the later item's cells overwrite
     * the earlier one's. A null or empty query result returns the empty table, and exceptions are
     * wrapped as in getBaseFetchItemInfoByStatus.
     */
    public static Table<String, String, Object> getBaseFetchItemInfoByName(Collection<String> baseFetchItemNames) {
        Table<String/*名称*/, String/*字段*/, Object> table = HashBasedTable.create();
        try {
            HRBaseServiceHelper baseFetchItemHelper = new HRBaseServiceHelper("sitbs_basefetchitem");
            QFilter qFilter = new QFilter("name", "in", baseFetchItemNames);

            DynamicObject[] baseFetchItemDys = baseFetchItemHelper.query(
                    "id,name,number,status,enable", qFilter.toArray());
            if (baseFetchItemDys == null || baseFetchItemDys.length == 0) {
                return table;
            }
            for (DynamicObject baseFetchItemDy : baseFetchItemDys) {
                String name = baseFetchItemDy.getString("name");
                String number = baseFetchItemDy.getString("number");
                if(name != null) {
                    table.put(name, "name", name);
                }
                if(number != null) {
                    table.put(name, "number", number);
                }
                table.put(name, "id", baseFetchItemDy.getLong("id"));
                table.put(name, "status", baseFetchItemDy.getString("status"));
                table.put(name, "enable", baseFetchItemDy.getString("enable"));
            }
        } catch (Exception ex) {
            log.error("SInsurBaseFetchCfgService.getBaseFetchItemInfoByStatus: query base error, ", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.toString()));
        }
        return table;

    }

    /**
     * 根据名称更新保险基础资料取数配置的取数项ID
     * @param baseFetchCfgDys 保险基础资料取数配置实体
     * @param baseFetchItemInfoTable 名称找基础数据表
     */
    public static void updateBaseFetchItem(Collection<DynamicObject> baseFetchCfgDys, Table<String ,String ,Object> baseFetchItemInfoTable) {
        // Null inputs make this a no-op.
        if(baseFetchCfgDys == null || baseFetchItemInfoTable == null) {
            return;
        }
        for(DynamicObject baseFetchCfgDy : baseFetchCfgDys) {
            // Only entities whose type defines basefetchitemname are touched. basefetchitem is set
            // only when the table holds a Long id for that name, so an unmatched name keeps the
            // current item.
            if(baseFetchCfgDy.getDataEntityType().getProperties().containsKey("basefetchitemname")) {
                Object baseFetchItemPkId = baseFetchItemInfoTable.get(baseFetchCfgDy.getString("basefetchitemname"), "id");
                if(baseFetchItemPkId instanceof Long) {
                    baseFetchCfgDy.set("basefetchitem", baseFetchItemPkId);
                }
            }
        }
    }

    /**
     * 查询重复的扩展实体，并返回错误信息
     *
     * @param dataEntities 扩展实体对象
     * @param operateKey operateKey
     * @return key:保存时重复的扩展实体，val:是一条错误信息。
     */
    public static Map<ExtendedDataEntity, String> getRepetitiveExtendedDataEntity(
            ExtendedDataEntity[] dataEntities, String operateKey) {

        // Cell (country id, item id) holds the config that claims that pair. The first matching
        // batch entity is stored first, and stored configs overwrite it later.
        HashBasedTable<Long, Long, DynamicObject> countryBaseFetchItemAndExEntityMap = HashBasedTable.create();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject cfgInfoDy = dataEntity.getDataEntity();
            // The enable operation checks only entities in status C, and the three change
            // operations check every entity. Any other operation adds nothing, so the table stays
            // empty and no errors are returned.
            boolean isHistorySave = "changesave".equals(operateKey)
                    || "auditconfirmchange".equals(operateKey)
                    || "confirmchange".equals(operateKey);
            if (("enable".equals(operateKey) ? "C".equals(cfgInfoDy.getString("status")) : isHistorySave)) {
                long countryId = cfgInfoDy.getLong("country.id");
                long baseFetchItemId = cfgInfoDy.getLong("basefetchitem");
                if (countryBaseFetchItemAndExEntityMap.get(countryId, baseFetchItemId) == null) {
                    countryBaseFetchItemAndExEntityMap.put(countryId, baseFetchItemId, cfgInfoDy);
                }
            }
        }
        if (!countryBaseFetchItemAndExEntityMap.isEmpty()) {
            List<DynamicObject> insurCfgDys = queryRepetitiveExtendedDataEntity(countryBaseFetchItemAndExEntityMap);
            for (DynamicObject insurCfgDy : insurCfgDys) {
                long countryId = insurCfgDy.getLong("country.id");
                long baseFetchItemId = insurCfgDy.getLong("basefetchitem");
                // Stored enabled configs replace batch entries, so each batch entity is compared
                // against the stored owner of its pair whenever one exists.
                countryBaseFetchItemAndExEntityMap.put(countryId, baseFetchItemId, insurCfgDy);
            }
        }
        Map<ExtendedDataEntity, String> errExtendedDataEntityMap = new LinkedHashMap<>(dataEntities.length);
        if (!countryBaseFetchItemAndExEntityMap.isEmpty()) {
            // Map<保险基础资料取数项Id, Map<最小字段标识, 字段值>>
            Map<Long, Map<String, String>> baseFetchItemInfo =
                    getBaseFetchItemInfoByStatus(countryBaseFetchItemAndExEntityMap.columnKeySet(), 1);
            // Every entity in the array is checked, not only the candidates collected above, and
            // an entity is reported when its pair's owner has a different boid. Example: batch
            // entities A (boid 1) and B (boid 2) both have country 10 and item 20, and no config
            // is stored. The cell holds A, so A passes, while B gets an error naming item 20 and
            // A's name.
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject insurCfgDy = dataEntity.getDataEntity();
                Long currBaseFetchCfgBoID = insurCfgDy.getLong("boid");
                long countryId = insurCfgDy.getLong("country.id");
                long baseFetchItemId = insurCfgDy.getLong("basefetchitem");
                DynamicObject storeBaseFetchItemCfgDy = countryBaseFetchItemAndExEntityMap.get(countryId, baseFetchItemId);
                if (storeBaseFetchItemCfgDy != null && !currBaseFetchCfgBoID.equals(storeBaseFetchItemCfgDy.getLong("boid"))) {
                    // A missing item gives a null name in the message rather than an exception.
                    String baseFetchItemName = baseFetchItemInfo.getOrDefault(baseFetchItemId, Collections.emptyMap()).get("name");
                    String errInfo = HSBSErrorInfoEnum.BASE_FETCH_CFG_FOR_ITEM_CFG_REPETITIVE
                            .getInfo(baseFetchItemName, storeBaseFetchItemCfgDy.getString("name"));
                    errExtendedDataEntityMap.put(dataEntity, errInfo);
                }
            }
        }
        return errExtendedDataEntityMap;
    }

    /**
     * 查询重复的保险基础资料取数配置，适用于区域、基础资料取数项已生效的保险基础资料取数配置
     *
     * @param countryBaseFetchItemAndExEntityMap key=区域,val=Map<基础资料取数项Id,扩展实体>
     * @return List<保险基础资料取数配置/扩展实体>
     */
    public static List<DynamicObject> queryRepetitiveExtendedDataEntity(HashBasedTable<Long, Long, DynamicObject> countryBaseFetchItemAndExEntityMap) {
        if (countryBaseFetchItemAndExEntityMap == null || countryBaseFetchItemAndExEntityMap.isEmpty()) {
            return new ArrayList<>(0);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hsbs_sinsbsfetchcfg");
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and("status", "=", "C");
        BaseDataHisHelper.addHisCurrFilter(filter);
        // Country and item are filtered separately, so the query can return any pair from the
        // cross product of both key sets. The loop below keeps only pairs that exist as cells and
        // also drops rows with a zero country or item.
        filter.and("country", "in", countryBaseFetchItemAndExEntityMap.rowMap().keySet());
        filter.and("basefetchitem", "in", countryBaseFetchItemAndExEntityMap.columnMap().keySet());
        DynamicObjectCollection sinsurCfgDys = helper.queryOriginalCollection(
                "country.id,basefetchitem,name,boid",
                filter.toArray());
        if (sinsurCfgDys == null || sinsurCfgDys.size() == 0) {
            return new ArrayList<>(0);
        }
        // Removing through the iterator filters the queried collection in place, and that same
        // collection is returned.
        Iterator<DynamicObject> iterator = sinsurCfgDys.iterator();
        while (iterator.hasNext()) {
            // 只保留区域与基础资料取数项组合在传入表中存在的配置
            DynamicObject sinsurCfgDy = iterator.next();
            long countryId = sinsurCfgDy.getLong("country.id");
            long baseFetchItemId = sinsurCfgDy.getLong("basefetchitem");
            if (countryId != 0 && baseFetchItemId != 0
                    && countryBaseFetchItemAndExEntityMap.get(countryId, baseFetchItemId) != null) {
                continue;
            }
            iterator.remove();
        }
        return sinsurCfgDys;
    }

    /**
     * 获取不允许修改的配置表数据
     * @param cfgBoIds 保险基础资料取数配置boid
     * @return Map<boId标识, 保险基础资料取数配置当前版本实体>
     */
    public static Map<Long, DynamicObject> getModifyNotAllowedCfgData(List<Long> cfgBoIds) {
        // Loads full configs by boid, limited to rows flagged as the current version, and keys
        // them by boid. If several rows share a boid, the first is kept, and a null array gives an
        // empty map.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_sinsbsfetchcfg");
        QFilter filter = new QFilter("boid", "in", cfgBoIds);
        filter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] cfgData = helper.loadDynamicObjectArray(filter.toArray());
        if(cfgData == null) {
            return new HashMap<>(0);
        }
        return Arrays.stream(cfgData).collect(Collectors.toMap(cfgDy -> cfgDy.getLong("boid"), cfgDy -> cfgDy, (oldVal, newVal) -> oldVal));
    }
}
