/*
 * Maintains and checks the detail table hsbs_fetchconfigitem. Each of its rows ties a fetch item
 * to one owning config, held in fetchconfig, resultfetchconfig or custfetchconfig;
 * assembleFilterField chooses the column from configtype "0", "1" or "2". Saves replace a config's
 * rows by deleting them and inserting new ones stamped with the current user, and enable changes
 * rewrite the enable field of every row of the given configs. The check methods return
 * FetchItemCheckResultVo codes: "0" passed, "1" cycle, "2" more than five levels, "3" item used by
 * another config. The cycle check goes from checkFetchConfigCycle to checkFetchConfigItemCycle,
 * which builds owner and reference maps from all three config tables before the depth-first walk
 * in execCheckCycle, while the instance methods feed the quote checks that build localized
 * messages naming configs that still refer to items.
 */
package kd.swc.hsbs.business.basedata.fetchconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.ConditionValueTypeEnum;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 取数配置工具类
 */
public class FetchConfigHelper {

    /**
     * 结果取数配置明细保存：先删除后新增
     *
     * @param list 取数配置明细
     */
    public static void saveFetchConfigItem(List<Map<String, Object>> list) {
        // The list must be non-empty, because the config id that scopes the delete is read from
        // its first entry and get(0) throws on an empty list. Every entry is expected to carry
        // that same config id, since only that one id's rows are cleared.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        long fetchConfigId = (long) list.get(0).get("fetchConfigId");
        // 先做删除
        String filterField = assembleFilterField("1");
        QFilter filter = new QFilter(filterField, "=", fetchConfigId);
        helper.deleteByFilter(new QFilter[]{filter});
        // 新增
        List<DynamicObject> dyList = new ArrayList<>(10);
        // The user is read once and stamped as both creator and modifier on every new row, while
        // createtime and modifytime each get their own new Date and can differ by milliseconds.
        long userId = RequestContext.get().getCurrUserId();
        for (Map<String, Object> single : list) {
            DynamicObject object = helper.generateEmptyDynamicObject();
            object.set("resultfetchconfig", single.get("fetchConfigId"));
            object.set("fetchfieldentry", single.get("fetchFieldEntryId"));
            object.set("fetchitem", single.get("fetchitem"));
            object.set("enable", single.get("enable"));
            object.set("createtime", new Date());
            object.set("modifytime", new Date());
            object.set("creator", userId);
            object.set("modifier", userId);
            // The entries must use the camel-case keys read here (fetchConfigId,
            // fetchFieldEntryId, configType); a key that is absent makes the map return null for
            // that field.
            object.set("configtype", single.get("configType"));

            dyList.add(object);
        }
        // 批量保存
        helper.save(dyList.toArray(new DynamicObject[dyList.size()]));
    }

    /**
     * 取数模板列表：批量编辑和修改时处理明细
     *
     * @param list 配置明细
     * @param type 过滤字段名，同时作为明细中取值的key
     */
    public static void updateFetchConfigItem(List<Map<String, Object>> list, String type) {
        // 先做删除
        SWCDataServiceHelper deleteHelper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // type is both the column filtered on and the key read from the first entry; for example
        // type "custfetchconfig" with a first entry holding custfetchconfig 55 deletes every
        // detail row of custom config 55. The list must be non-empty and its entries should share
        // that value.
        QFilter filter = new QFilter(type, "=", list.get(0).get(type));
        deleteHelper.deleteByFilter(new QFilter[]{filter});
        // 新增
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        List<DynamicObject> dyList = new ArrayList<>(10);
        long userId = RequestContext.get().getCurrUserId();
        // Each row copies fetchconfig and custfetchconfig from the entry as given, so an entry
        // lacking one of them passes the null the map returns; resultfetchconfig is not written by
        // this method.
        for (Map<String, Object> single : list) {
            DynamicObject object = helper.generateEmptyDynamicObject();
            object.set("fetchconfig", single.get("fetchconfig"));
            object.set("custfetchconfig", single.get("custfetchconfig"));
            object.set("fetchfieldentry", single.get("fetchfieldentry"));
            object.set("fetchitem", single.get("fetchitem"));
            object.set("enable", single.get("enable"));
            object.set("createtime", new Date());
            object.set("modifytime", new Date());
            object.set("creator", userId);
            object.set("modifier", userId);
            object.set("configtype", single.get("configType"));

            dyList.add(object);
        }
        // 批量保存
        helper.save(dyList.toArray(new DynamicObject[dyList.size()]));
    }

    /**
     * 取数项循环校验
     *
     * @param relateItemId   对比值/起始项/结束项/插件
     * @param fetchItemList  循环遍历的取数项id集合
     * @return 0校验通过、1存在循环、2层级超过5级 返回校验结果和相关取数配置名称
     */
    public static FetchItemCheckResultVo checkFetchItemCycle(long relateItemId, List<Long> fetchItemList) {
        // An id already on the path means the chain has come back to an item it passed, so "1" is
        // returned with the names of the configs tied to the items on the path.
        if (fetchItemList.contains(relateItemId)) {
            return new FetchItemCheckResultVo("1", getRelateConfigNameByItemId(fetchItemList));
        }
        // 如果遍历的层数大于5层，返回层级超限
        if (fetchItemList.size() > 5) {
            return new FetchItemCheckResultVo("2");
        }
        // The caller's list is changed in place and holds the visited path once the call returns.
        fetchItemList.add(relateItemId);
        // 继续查找子集
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // Only one enabled detail row of this item is read, even when the item sits in several
        // configs, so only that row's field entry is followed.
        QFilter filter = new QFilter("fetchitem", "=", relateItemId);
        // 不判断模板启用状态
        filter.and("enable", "=", "1");
        DynamicObject object = helper.queryOne("fetchfieldentry", new QFilter[]{filter});
        if (object != null && object.getLong("fetchfieldentry") > 0) {
            // 继续取数项跟配置明细表关联
            helper = new SWCDataServiceHelper("t_hsbs_calitemmatchentry");
            QFilter entryFilter = new QFilter("id", "=", object.getLong("fetchfieldentry"));
            entryFilter.and("matchfetchitem.id", "=", relateItemId);
            DynamicObject entryObj = helper.queryOne("itemtype,fetchitementry.id", new QFilter[]{entryFilter});
            // Only item type "4" links onward to another fetch item, whose fetchitementry id
            // becomes the next relateItemId; any other type, or no matching entry, ends the chain
            // with "0".
            if (entryObj != null && SWCStringUtils.equals("4", entryObj.getString("itemtype"))) {
                return checkFetchItemCycle(entryObj.getLong("fetchitementry.id"), fetchItemList);
            } else {
                return new FetchItemCheckResultVo("0");
            }
        }
        return new FetchItemCheckResultVo("0");
    }

    /**
     * 启用状态改变时，校验是否被取数配置关联
     *
     * @param fetchItemIds  取数项 ID集合
     * @return 0校验通过、3取数项被其他取数配置关联 返回校验结果和相关取数项名称
     */
    public static FetchItemCheckResultVo checkBatchFetchItemEnableByIds(List<Long> fetchItemIds, long fetchConfigId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // fetchConfigId is the config being changed; its own rows are not counted as outside
        // references.
        QFilter filter = new QFilter("fetchitem", "in", fetchItemIds);
        // 只校验启用的配置明细
        filter.and("enable", "=", "1");
        String fields = "fetchconfig,fetchfieldentry,fetchitem.name,enable,resultfetchconfig,custfetchconfig,configtype";
        DynamicObjectCollection fetchConfigItems = helper.queryOriginalCollection(fields, new QFilter[]{filter});
        if (SWCListUtils.isEmpty(fetchConfigItems)) {
            return new FetchItemCheckResultVo("0");
        }
        List<String> relatedItemList = new ArrayList<>(10);
        for (DynamicObject obj : fetchConfigItems) {
            // configtype picks which column holds the owner: "0" reads fetchconfig, "1" reads
            // resultfetchconfig, and any other value, including empty, reads custfetchconfig.
            String configType = obj.getString("configtype");
            long configId;
            if (SWCStringUtils.equals("0", configType)) {
                configId = obj.getLong("fetchconfig");
            } else if (SWCStringUtils.equals("1", configType)) {
                configId = obj.getLong("resultfetchconfig");
            } else {
                configId = obj.getLong("custfetchconfig");
            }
            // A zero id means the row has no owner in the chosen column. With fetchConfigId 7,
            // rows owned by 7 or by none are skipped and a row owned by 9 adds its item name; a
            // name repeats when an item sits in several other configs.
            if (configId <= 0 || configId == fetchConfigId) {
                continue;
            }
            relatedItemList.add(obj.getString("fetchitem.name"));
        }
        if (SWCListUtils.isEmpty(relatedItemList)) {
            return new FetchItemCheckResultVo("0");
        } else {
            return new FetchItemCheckResultVo("3", relatedItemList);
        }

    }

    /**
     * 取数项删除时，校验是否被取数配置关联
     *
     * @return 0校验通过、3取数项被其他取数配置关联 返回校验结果和相关取数项名称
     */
    public static FetchItemCheckResultVo checkBatchFetchItemEnableByEntryIds(List<Long> entryIds, long fetchConfigId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // The field entry ids are first turned into the set of items used on those entries,
        // counting disabled rows too, and those items then go through the same outside-reference
        // check as checkBatchFetchItemEnableByIds.
        QFilter entryFilter = new QFilter("fetchfieldentry", "in", entryIds);
        // 所有都需要校验循环取数
        DynamicObjectCollection fetchConfigItemObjs = helper.queryOriginalCollection("fetchitem.id", new QFilter[]{entryFilter});
        Set<Long> itemIdSet = fetchConfigItemObjs.stream().map(single -> single.getLong("fetchitem.id")).collect(Collectors.toSet());
        // An empty set means none of the entries has a detail row, so no item can be referenced
        // elsewhere.
        if (itemIdSet == null || itemIdSet.size() == 0) {
            return new FetchItemCheckResultVo("0");
        }
        QFilter filter = new QFilter("fetchitem", "in", itemIdSet);
        // 只校验启用的配置明细
        filter.and("enable", "=", "1");
        String fields = "fetchconfig,fetchfieldentry,fetchitem.name,enable,resultfetchconfig,custfetchconfig,configtype";
        DynamicObjectCollection fetchConfigItems = helper.queryOriginalCollection(fields, new QFilter[]{filter});
        if (SWCListUtils.isEmpty(fetchConfigItems)) {
            return new FetchItemCheckResultVo("0");
        }
        List<String> relatedItemList = new ArrayList<>(10);
        for (DynamicObject obj : fetchConfigItems) {
            String configType = obj.getString("configtype");
            long configId;
            if (SWCStringUtils.equals("0", configType)) {
                configId = obj.getLong("fetchconfig");
            } else if (SWCStringUtils.equals("1", configType)) {
                configId = obj.getLong("resultfetchconfig");
            } else {
                configId = obj.getLong("custfetchconfig");
            }
            if (configId <= 0 || configId == fetchConfigId) {
                continue;
            }
            relatedItemList.add(obj.getString("fetchitem.name"));
        }
        if (SWCListUtils.isEmpty(relatedItemList)) {
            return new FetchItemCheckResultVo("0");
        } else {
            return new FetchItemCheckResultVo("3", relatedItemList);
        }
    }

    /**
     * 起始项、结束项、取数项循环取数
     *
     * @param configId  取数配置id
     * @return  0校验通过、1存在循环、2层级超过5级 返回校验结果和相关取数配置名称
     */
    public static FetchItemCheckResultVo checkFetchConfigCycle(long configId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfig");
        // The query joins the config's relation entries and keeps those of the fetch-item value
        // type, so each row returned carries one compare value of this config.
        QFilter filter = new QFilter("relationentity.valuetype", "=", ConditionValueTypeEnum.TYPE_FTITEM.getCode());
        filter.and("id", "=", configId);
        DynamicObjectCollection configItemObjs = helper.queryOriginalCollection("id,name,relationentity.comparevalue,enable", new QFilter[]{filter});
        // 取出该配置模板相关的取数项，确定多个的话，进行;分割
        Set<String> itemCodeSet = new HashSet<>(16);
        if (!SWCListUtils.isEmpty(configItemObjs)) {
            for (DynamicObject obj : configItemObjs) {
                String itemCode = obj.getString("relationentity.comparevalue");
                if (SWCStringUtils.isEmpty(itemCode)) {
                    continue;
                }
                // A combined fetch stores several item codes separated by ";", so "A;B" adds A and
                // B; the set drops codes repeated across entries.
                if (itemCode.contains(";")) {
                    String[] itemArr = itemCode.split(";");
                    Collections.addAll(itemCodeSet, itemArr);
                } else {
                    itemCodeSet.add(itemCode);
                }
            }
        }
        // 有取数项的时候开始循环，否则的话直接返回，没有组合取数不会发生循环
        if (itemCodeSet.size() > 0) {
            // The codes become the starting references of configId; the recursive check resolves
            // them to the configs that own those items.
            return checkFetchConfigItemCycle(configId, new ArrayList<>(itemCodeSet));
        } else {
            return new FetchItemCheckResultVo("0");
        }
    }


    /**
     * 公式配置循环取数校验：
     * 1、查询所有的取数配置：取数表  自定义表  结果项
     * 2、取数项与取数配置关联，方便反查
     * 3、每个配置对应的取数项循环遍历，看是否回到了该配置（仅启用状态的可以进行循环）
     * -----在校验的过程中不可以出现的情况：不允许组合取数中关联的跟自己一样的配置出现，不允许取数项循环出现
     *
     * @param configId  配置项ID
     * @param relationItemList 当前配置关联到的取数项  也会跟同一个配置去计算
     * @return 0校验通过、1存在循环、2层级超过5级 返回校验结果和相关取数配置名称
     */
    public static FetchItemCheckResultVo checkFetchConfigItemCycle(long configId, List<String> relationItemList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // The "1"="1" filter loads every detail row of every config, enabled or not, so the
        // item-to-owner map covers the whole table.
        QFilter filter = new QFilter("1", "=", 1);
        DynamicObjectCollection fetchConfigItems = helper.queryOriginalCollection("fetchitem.uniquecode,fetchconfig.id,resultfetchconfig.id,custfetchconfig.id,configtype", new QFilter[]{filter});
        // 存放所有配置模板id，方便后面查询所有的模板进行循环计算
        Set<Long> configIdSet = new HashSet<>(16);
        // 启用的配置
        List<Long> enableConfigList = new ArrayList<>(10);
        Map<Long, String> configNameMap = new HashMap<>(16);
        // 所有配置及其关联的取数项
        Map<Long, List<String>> allConfigFilterItemMap = assembleAllConfigFilterItemMap(configIdSet, enableConfigList, configNameMap);
        // key:取数项uniquecode,value:configId
        Map<String, Long> itemConfigMap = assembleItemConfigMap(fetchConfigItems, configIdSet);
        // 查询当前关联到的取数项，寻找相关配置模板
        Set<Long> curFilterConfigSet = assembleConfigItemMap(relationItemList, itemConfigMap);

        List<String> configPathList = new ArrayList<>(10);
        List<Long> errConfigList = new ArrayList<>(10);
        // 执行循环算法
        boolean checkFlag = execCheckCycle(true, configId, configPathList, null, curFilterConfigSet, allConfigFilterItemMap, itemConfigMap, errConfigList, enableConfigList);
        if (!checkFlag) {
            // Names come from configNameMap, which holds only configs that had at least one item
            // reference; an id missing there yields a null name.
            return new FetchItemCheckResultVo("1", getConfigNameById(errConfigList,configNameMap));
        }
        // Depth is judged only after a walk without cycles; a path such as "10#20#30#40#50#60"
        // holds six ids, more than five, and yields "2".
        for (String configPath : configPathList) {
            String[] configArr = configPath.split("#");
            if (configArr.length > 5) {
                return new FetchItemCheckResultVo("2");
            }
        }
        return new FetchItemCheckResultVo("0");
    }

    /**
     * 当前配置取数项循环校验计算
     *
     * @param isFirst              是否是初始配置
     * @param configId             配置id
     * @param configPathList       路径集合
     * @param configPathSb         存放每条路径的StringBuilder
     * @param curFilterConfigSet   当前配置的(正在计算的)
     * @param allConfigFilterItemMap 所有配置相关联的所有取数项
     * @param itemConfigMap          取数项code对应配置
     * @return false表示存在公式循环
     */
    private static boolean execCheckCycle(boolean isFirst, long configId, List<String> configPathList, StringBuilder configPathSb, Set<Long> curFilterConfigSet, Map<Long, List<String>> allConfigFilterItemMap, Map<String, Long> itemConfigMap, List<Long> errConfigList, List<Long> enableConfigList) {
        // Depth-first walk over the configs referenced at this level. One StringBuilder is shared
        // through the recursion and holds the current path as "#"-joined ids, root configId first.
        for (Long filterConfigId : curFilterConfigSet) {
            // At the top level the path is reset to the root id for each sibling, since every
            // top-level branch starts a fresh path.
            if (isFirst) {
                configPathSb = new StringBuilder(configId + "");
            }
            // Because this test comes before the enabled test, reaching the root counts as a cycle
            // whatever the root's state. Example: root 10 refers to an item owned by 20, and 20
            // refers to an item owned by 10; the path "10" becomes "10#20", the recursion meets
            // 10, and ids 10 and 20 are recorded.
            if (filterConfigId - configId == 0) {
                addErrConfig(configPathSb, errConfigList);
                return false;
            }
            // 如果该模板未启用，直接进行下一个
            if (!enableConfigList.contains(filterConfigId)) {
                continue;
            }
            // 对正在计算的取数配置id进行循环判断，如果等于之前的其中一个配置id，则走循环
            if (("#" + configPathSb + "#").contains("#" + filterConfigId + "#")) {
                addErrConfig(configPathSb, errConfigList);
                return false;
            }
            // The length before appending lets the path be trimmed back after this branch, so the
            // next sibling starts from the same prefix.
            int pathLength = configPathSb.length();
            configPathSb.append('#').append(filterConfigId);
            // 获取组合取数List,多个取数项使用;分割，取出后split进行分割
            List<String> filterItemList = allConfigFilterItemMap.get(filterConfigId);
            // A config with no item references ends a path, and the full path is kept for the
            // depth check.
            if (SWCListUtils.isEmpty(filterItemList)) {
                // 没有取数项,代表到达底端
                configPathList.add(configPathSb.toString());
            } else {
                // 存在取数项
                Set<Long> filterConfigSet = assembleConfigItemMap(filterItemList, itemConfigMap);
                // 递归计算
                boolean flag = execCheckCycle(false, configId, configPathList, configPathSb, filterConfigSet, allConfigFilterItemMap, itemConfigMap, errConfigList, enableConfigList);
                // A false from any branch stops the whole walk, so errConfigList holds only the
                // first cycle found.
                if (!flag) {
                    return flag;
                }
            }
            // 回退到本配置之前的路径，再走下一个同级配置
            configPathSb.setLength(pathLength);
        }
        return true;
    }

    /**
     * 添加错误配置项
     */
    private static void addErrConfig(StringBuilder configPathSb, List<Long> errConfigList) {
        // The path holds only numeric ids joined by "#", so every segment parses as a long; ids
        // are added in path order, root first.
        String[] errConfigArr = configPathSb.toString().split("#");
        List<Long> errConfigs = Arrays.stream(errConfigArr).map(Long::parseLong).collect(Collectors.toList());
        errConfigList.addAll(errConfigs);
    }

    /**
     * 查询所有的配置，构建所有配置的所有取数项，组合取数进行分割(当前取数分割)
     *
     * @param configIdSet    存放所有配置id
     * @param enableConfigList 存放所有启用的配置id
     * @param configMap 存放所有的名称
     * @return 所有的配置
     */
    private static Map<Long, List<String>> assembleAllConfigFilterItemMap(Set<Long> configIdSet, List<Long> enableConfigList,
                                                                          Map<Long, String> configMap) {
        Map<Long, List<String>> allConfigFilterItemMap = new HashMap<>(16);
        // 一、从取数规则表查询所有的取数配置
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfig");
        // Only relation entries of the fetch-item value type are loaded. Each row is one entry, so
        // a config with several entries appears on several rows and its item list grows with each.
        QFilter filter = new QFilter("relationentity.valuetype", "=", ConditionValueTypeEnum.TYPE_FTITEM.getCode());
        DynamicObjectCollection configItemObjs = helper.queryOriginalCollection("id,name,relationentity.comparevalue,enable", new QFilter[]{filter});
        for (DynamicObject obj : configItemObjs) {
            // 此处配置不区分启用状态，再循环中区分是否校验拦截
            long configId = obj.getLong("id");
            String enable = obj.getString("enable");
            String itemCode = obj.getString("relationentity.comparevalue");
            String configName = obj.getString("name");
            // The map entry is created before the empty test, so a config with an empty value
            // still maps to an empty list but is left out of configIdSet, configMap and
            // enableConfigList.
            List<String> itemList = allConfigFilterItemMap.computeIfAbsent(configId, list -> new ArrayList<>(10));
            if (SWCStringUtils.isEmpty(itemCode)) {
                continue;
            }
            if (itemCode.contains(";")) {
                String[] itemArr = itemCode.split(";");
                Collections.addAll(itemList, itemArr);
            } else {
                itemList.add(itemCode);
            }
            configIdSet.add(configId);
            configMap.put(configId,configName);
            // Only enable "1" counts as enabled; a config read on several rows can be added more
            // than once, which the contains test in execCheckCycle tolerates.
            if (SWCStringUtils.equals("1", enable)) {
                enableConfigList.add(configId);
            }
        }
        // 二、从结果项配置表查询所有的配置明细：需要配置明细的起始项和结束项
        helper = new SWCDataServiceHelper("hsbs_resultfetchconfig");
        // All result configs are loaded whatever their state; their start and end items are the
        // references that can lead into other configs.
        filter = new QFilter("1", "=", 1);
        DynamicObjectCollection resultConfigItemObjs = helper.queryOriginalCollection("id,name,startitem.uniquecode,enditem.uniquecode,enable", new QFilter[]{filter});
        for (DynamicObject retObj : resultConfigItemObjs) {
            // 此处配置不区分启用状态，再循环中区分是否校验拦截
            long configId = retObj.getLong("id");
            String enable = retObj.getString("enable");
            String startItemCode = retObj.getString("startitem.uniquecode");
            String endItemCode = retObj.getString("enditem.uniquecode");
            String retConfigName = retObj.getString("name");
            List<String> itemList = allConfigFilterItemMap.computeIfAbsent(configId, list -> new ArrayList<>(10));
            // With neither start nor end item the config has no references and, as above, stays
            // out of the name and enabled lists.
            if (SWCStringUtils.isEmpty(startItemCode) && SWCStringUtils.isEmpty(endItemCode)) {
                continue;
            }
            if (!SWCStringUtils.isEmpty(startItemCode)) {
                itemList.add(startItemCode);
            }
            if (!SWCStringUtils.isEmpty(endItemCode)) {
                itemList.add(endItemCode);
            }
            configIdSet.add(configId);
            configMap.put(configId,retConfigName);
            if (SWCStringUtils.equals("1", enable)) {
                enableConfigList.add(configId);
            }
        }
        // 三、从自定义取数配置表查询所有的配置明细：需要处理类型是插件的配置明细
        helper = new SWCDataServiceHelper("hsbs_custfetchconfig");
        // Only input entries of item type "2" point at a fetch item, and each matching entry
        // contributes one item code.
        filter = new QFilter("inputfieldentry.inputparamitemtype", "=", "2");
        DynamicObjectCollection custConfigItemObjs = helper.queryOriginalCollection("id,name,inputfieldentry.inputparamfetchitem.uniquecode,enable",
            new QFilter[]{filter});
        for (DynamicObject custObj : custConfigItemObjs) {
            // 此处配置不区分启用状态，再循环中区分是否校验拦截
            long configId = custObj.getLong("id");
            String enable = custObj.getString("enable");
            String itemCode = custObj.getString("inputfieldentry.inputparamfetchitem.uniquecode");
            String custConfigName = custObj.getString("name");
            List<String> itemList = allConfigFilterItemMap.computeIfAbsent(configId, list -> new ArrayList<>(10));
            if (SWCStringUtils.isEmpty(itemCode)) {
                continue;
            }
            itemList.add(itemCode);
            configIdSet.add(configId);
            configMap.put(configId,custConfigName);
            if (SWCStringUtils.equals("1", enable)) {
                enableConfigList.add(configId);
            }
        }
        return allConfigFilterItemMap;
    }

    /**
     * 根据取数项寻找所有配置
     *
     * @param relationItemList 当前配置或取数项 关联到的相关取数项的 unique_code
     * @param itemConfigMap  key 标准表取数项 unique_code     value 配置id
     * @return 配置模板id集合  在取数规则校验公式循环中，不管其是否开启，都要进行循环查找
     */
    private static Set<Long> assembleConfigItemMap(List<String> relationItemList, Map<String, Long> itemConfigMap) {
        // Codes owned by no detail row are dropped, and the set merges several items of one owner
        // into a single config to visit.
        Set<Long> configSet = new HashSet<>(16);
        for (String itemCode : relationItemList) {
            Long configId = itemConfigMap.get(itemCode);
            // 未被任何配置使用的取数项不参与循环校验
            if (configId != null) {
                configSet.add(configId);
            }
        }
        return configSet;
    }

    /**
     * 组装所有取数项及对应的配置
     *
     * @param fetchConfigItems 所有的取数配置
     * @param configIdSet  从取数规则配置明细 自定义取数配置明细 结果项配置表中查询出来的所有的配置项
     * @return 返回map，key:取数项编码 value:配置模板id  在取数规则校验中，不管配置是否启用都要进行查找
     */
    private static Map<String, Long> assembleItemConfigMap(DynamicObjectCollection fetchConfigItems, Set<Long> configIdSet) {
        Map<String, Long> itemConfigMap = new HashMap<>(16);
        // When an item code appears on several detail rows, the later row overwrites the earlier
        // one, so each code resolves to a single owner.
        for (DynamicObject obj : fetchConfigItems) {
            // 此处配置不区分启用状态，再循环中区分是否校验拦截
            String itemCode = obj.getString("fetchitem.uniquecode");
            String configType = obj.getString("configtype");
            long config;
            if (SWCStringUtils.equals("0", configType)) {
                config = obj.getLong("fetchconfig.id");
            } else if (SWCStringUtils.equals("1", configType)) {
                config = obj.getLong("resultfetchconfig.id");
            } else {
                config = obj.getLong("custfetchconfig.id");
            }
            itemConfigMap.put(itemCode, config);
            configIdSet.add(config);
        }
        return itemConfigMap;
    }

    /**
     * 获取已被配置取数的取数项
     *
     * @return 取数项id集合
     */
    public static List<Long> getRelatedFetchItemId() {
        // Returns the item id of each enabled detail row, so an item used by several configs
        // appears once per row.
        List<Long> itemIdList = new ArrayList<>(10);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        QFilter filter = new QFilter("enable", "=", "1");
        DynamicObjectCollection dynamicObjects = helper.queryOriginalCollection("fetchitem.id", new QFilter[]{filter});
        if (dynamicObjects != null && dynamicObjects.size() != 0) {
            for (DynamicObject obj : dynamicObjects) {
                itemIdList.add(obj.getLong("fetchitem.id"));
            }
            return itemIdList;
        }
        return itemIdList;
    }

    /**
     * 获取已被配置取数的取数项
     *
     * @return DynamicObject
     */
    public static DynamicObject getRelatedFetchItemInfo(QFilter filter, String fieldStr) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // The enable condition is and-ed onto the filter passed in, and only the first matching
        // row is returned.
        filter.and(new QFilter("enable", "=", "1"));
        return helper.queryOne(fieldStr, new QFilter[]{filter});
    }

    /**
     * Collects item ids of enabled detail rows that have a configtype, chosen by dimensionality:
     * "0" keeps items whose fetchconfig is not a calculation fetch, and any other value keeps
     * items whose fetchconfig or custfetchconfig has that dimensionality.
     */
    public static List<Long> getRelatedFetchItemIdByDimensionality(String dimensionality) {
        List<Long> codeList = new ArrayList<>(10);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        QFilter filter = new QFilter("enable", "=", "1");
        // 只获取configtype有值的数据
        filter.and(new QFilter("configtype", "!=", ""));
        DynamicObjectCollection dynamicObjects = helper.queryOriginalCollection(
            "configtype,fetchitem.id,fetchconfig.id,fetchconfig.dimensionality,fetchconfig.calculationfetch,custfetchconfig.id,custfetchconfig.dimensionality,resultfetchconfig.id",
            new QFilter[]{filter});
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return codeList;
        }
        dynamicObjects.forEach(param -> {
            if (SWCStringUtils.equals(dimensionality,"0")) {
                // 维度为0时取非计算取数的取数项
                String calculationFetch = param.getString("fetchconfig.calculationfetch");
                // calculationfetch is compared as text, so only the exact string "true" excludes
                // an item; rows with no fetchconfig value also pass this test.
                if (!SWCStringUtils.equals("true", calculationFetch)) {
                    codeList.add(param.getLong("fetchitem.id"));
                }
            } else if (SWCStringUtils.equals(dimensionality, param.getString("fetchconfig.dimensionality"))
                || SWCStringUtils.equals(dimensionality, param.getString("custfetchconfig.dimensionality"))) {
                codeList.add(param.getLong("fetchitem.id"));
            }
        });
        return codeList;
    }

    /**
     * Collects item ids of enabled detail rows that have a configtype, leaving out the rows of
     * fetchConfigId; the Long is unboxed for the zero test, so it must not be null.
     */
    public static List<Long> getRelatedFetchItemIdByFetchConfigId(Long fetchConfigId) {
        List<Long> codeList = new ArrayList<>(10);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        QFilter filter = new QFilter("enable", "=", "1");
        // 只获取configtype有值的数据
        filter.and(new QFilter("configtype", "!=", ""));
        // An id of 0 turns the exclusion off and returns items of all configs.
        if (fetchConfigId!=0){
            filter.and(new QFilter("fetchconfig", "!=", fetchConfigId));
        }
        DynamicObjectCollection dynamicObjects = helper.queryOriginalCollection("fetchitem,fetchconfig",
            new QFilter[]{filter});
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return codeList;
        }
        for(DynamicObject obj : dynamicObjects){
            long fetchItemId = obj.getLong("fetchitem");
            // Rows whose item reads as 0 are skipped.
            if(fetchItemId!=0){
                codeList.add(fetchItemId);
            }
        }
        return codeList;
    }

    /**
     * 获取已被配置的取数规则项列表
     *
     * @param list 取数项列表
     * @return key:取数项id value:取数配置明细
     */
    public static Map<Long, DynamicObject> getRelatedFetchItemList(List<Long> list) {
        SWCDataServiceHelper fetchHelper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        QFilter fetchFilter = new QFilter("enable", "=", "1");
        fetchFilter.and(new QFilter("fetchitem", "in", list));
        DynamicObjectCollection dynamicObjects = fetchHelper.queryOriginalCollection(
            "fetchitem.id,fetchitem.name,fetchconfig.id,fetchconfig.name,fetchconfig.dimensionality,fetchconfig.calculationfetch,resultfetchconfig.id,resultfetchconfig.name,"
                + "custfetchconfig.id,custfetchconfig.name,custfetchconfig.dimensionality,configtype",
            new QFilter[]{fetchFilter});
        Map<Long,DynamicObject> fetchConfigItemMap=new HashMap<>(16);
        // One entry per item id; when an item has several enabled rows, the last one read replaces
        // the earlier ones.
        dynamicObjects.forEach(param -> {
            fetchConfigItemMap.put(param.getLong("fetchitem.id"), param);
        });
        return fetchConfigItemMap;
    }

    /**
     * 获取数据
     *
     * @param entity 数据实体
     * @param list 获取实体uniquecode集合
     * @return DynamicObject List
     */
    public static List<DynamicObject> getFetchSpItemDyObjList(List<String> list, String entity) {
        // entity names the table to read; each row found by unique code comes back with its area
        // type and country id.
        SWCDataServiceHelper fetchHelper = new SWCDataServiceHelper(entity);
        QFilter fetchFilter = new QFilter("uniquecode", "in", list);
        DynamicObjectCollection dynamicObjects = fetchHelper.queryOriginalCollection("uniquecode,areatype,country.id",
            new QFilter[]{fetchFilter});
        if (SWCListUtils.isEmpty(dynamicObjects)) {
            return new ArrayList<>(0);
        }
        return dynamicObjects.stream().collect(Collectors.toList());
    }

    /**
     * 查询相关的已使用取数项
     */
    public static List<String> selectRelatedFetchItem(String calItemLevel) {
        // The three lists collect the enabled configs of each kind, and the one enable filter
        // serves all three config queries before it is extended below.
        List<Long> fetchConfigIdList = new ArrayList<>(10);
        List<Long> retFetchConfigIdList = new ArrayList<>(10);
        List<Long> custFetchConfigIdList = new ArrayList<>(10);
        QFilter filter = new QFilter("enable", "=", "1");
        // 获取结果取数配置表
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_resultfetchconfig");
        DynamicObjectCollection retFetchConfigObjs = helper.queryOriginalCollection("id", new QFilter[] {filter});
        retFetchConfigObjs.stream().forEach(obj -> retFetchConfigIdList.add(obj.getLong("id")));
        // 获取自定义取数配置表
        helper = new SWCDataServiceHelper("hsbs_custfetchconfig");
        DynamicObjectCollection custFetchConfigObjs = helper.queryOriginalCollection("id", new QFilter[] {filter});
        custFetchConfigObjs.stream().forEach(obj -> custFetchConfigIdList.add(obj.getLong("id")));
        // 获取取数配置表
        helper = new SWCDataServiceHelper("hsbs_fetchconfig");
        QFilter[] filters;
        // A non-empty calItemLevel limits the fetchconfig ids to that dimensionality; result and
        // custom configs are not filtered by it.
        if (SWCStringUtils.isNotEmpty(calItemLevel)) {
            QFilter filterConfig = new QFilter("dimensionality", "=", calItemLevel);
            filters = new QFilter[]{filter, filterConfig};
        } else {
            filters = new QFilter[]{filter};
        }
        DynamicObjectCollection fetchConfigObjs = helper.queryOriginalCollection("id", filters);
        fetchConfigObjs.stream().forEach(obj -> fetchConfigIdList.add(obj.getLong("id")));
        // 查询已使用的取数项
        List<String> fetchItemCodeList = new ArrayList<>(10);
        QFilter fetchConfigFilter = new QFilter("fetchconfig", "in", fetchConfigIdList);
        QFilter retFetchConfigFilter = new QFilter("resultfetchconfig", "in", retFetchConfigIdList);
        QFilter custFetchConfigFilter = new QFilter("custfetchconfig", "in", custFetchConfigIdList);
        // Level "1" keeps only items of the chosen fetchconfig rows, while any other level, or
        // none, also accepts items of enabled result and custom configs. Since filter is the
        // object used above, these id conditions are added only after the three config queries
        // have run.
        if (SWCStringUtils.isNotEmpty(calItemLevel) && SWCStringUtils.equals(calItemLevel, "1")) {
            filter.and(fetchConfigFilter);
        } else {
            filter.and(fetchConfigFilter.or(retFetchConfigFilter).or(custFetchConfigFilter));
        }
        helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        DynamicObjectCollection items = helper.queryOriginalCollection("fetchitem.uniquecode", new QFilter[] {filter});
        items.stream().forEach(code -> fetchItemCodeList.add(code.getString("fetchitem.uniquecode")));
        return fetchItemCodeList;
    }

    /**
     * 校验结果取数配置是否可被引用：存在取数规则定义引用起始项和结束项时不允许被删除，该类型使用中的数据允许禁用
     *
     * @param type 删除 / 禁用
     * @param fetchConfigId 配置id
     * @return 存在取数规则定义时是否允许删除、禁用
     */
    public static boolean checkResultFetchConfigEnable(long fetchConfigId, String type) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_resultfetchconfig");
        QFilter filter = new QFilter("id", "=", fetchConfigId);
        String fields = "id,enable";
        DynamicObject obj = helper.queryOne(fields, new QFilter[]{filter});
        if (obj != null) {
            // Type "0" allows the action when the config's enable is "0" or "10", and type "1"
            // only when enable is "1"; any other type, or a config that is not found, returns
            // false.
            if (SWCStringUtils.equals("0", type)) {
                return SWCStringUtils.equals("0", obj.getString("enable")) || SWCStringUtils.equals("10", obj.getString("enable"));
            } else if (SWCStringUtils.equals("1", type)) {
                return SWCStringUtils.equals(type, obj.getString("enable"));
            }
        }
        return false;
    }

    /**
     * 删除取数表配置
     *
     * @param pkIds 取数表配置id
     * @param type  启用状态
     * @return 是否删除成功
     */
    public static boolean deleteFetchConfig(List<Long> pkIds, String type) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // Detail rows go first, limited to rows whose enable equals type, and then the configs
        // with that enable value.
        QFilter filter = new QFilter("fetchconfig", "in", pkIds);
        filter.and(new QFilter("enable", "=", type));
        helper.deleteByFilter(new QFilter[]{filter});
        // 删除主数据数据
        SWCDataServiceHelper configHelper = new SWCDataServiceHelper("hsbs_fetchconfig");
        QFilter configFilter = new QFilter("id", "in", pkIds);
        configFilter.and(new QFilter("enable", "=", type));
        int configRows = configHelper.deleteByFilter(new QFilter[]{configFilter});
        // True only if every id removed one config row. For three ids where one has another enable
        // value, two rows are deleted and false is returned, yet those two stay deleted; duplicate
        // ids also make the counts differ.
        if (configRows == pkIds.size()) {
            return true;
        }
        return false;
    }

    /**
     * 查询单据
     */
    public static DynamicObject selectDyObjByType(Long id, String entity) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        // Reads one row by id from the given entity, with its storage type and unique code.
        return helper.queryOriginalOne("datatype.storagetype,uniquecode", new QFilter[] {new QFilter("id", "=", id)});
    }

    /**
     * Maps each id to its name in list order, keeping duplicates; an id with no name gives a null
     * entry.
     */
    public static List<String> getConfigNameById(List<Long> idList,Map<Long,String> configNameMap){
        List<String> nameList = new ArrayList<>(10);
        idList.stream().forEach(single -> nameList.add(configNameMap.get(single)));
        return nameList;
    }

    /**
     * 根据取数项ID，寻找关联的取数配置以及公式
     *
     * @param idList 取数项id集合
     * @return  返回取数项被取数配置表及公式引用的配置名称
     */
    public static List<String> getRelateConfigNameByItemId(List<Long> idList) {
        Set<String> configNameSet = new HashSet<>(16);
        // 先将取数项 id 转为 code
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchitem");
        QFilter filter = new QFilter("id", "in", idList);
        DynamicObject[] dynamicObjects = helper.queryOriginalArray("uniquecode", new QFilter[]{filter});
        List<String> uniquecodeList = Arrays.stream(dynamicObjects).map(dy -> dy.getString("uniquecode")).collect(Collectors.toList());
        // 从取数配置明细表中，根据 取数项 id 查询配置名称
        helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        filter = new QFilter("fetchitem.id", "in", idList);
        // Detail rows of every config type and state are read here, but only the fetchconfig name
        // is taken from them.
        DynamicObject[] fetchConfigObjs = helper.queryOriginalArray("configtype,fetchconfig.name", new QFilter[]{filter});
        if (fetchConfigObjs.length > 0) {
            Set<String> collect = Arrays.stream(fetchConfigObjs).map(single -> single.getString("fetchconfig.name")).collect(Collectors.toSet());
            configNameSet.addAll(collect);
        }
        // 从取数规则配置表中，根据取数项 code 查询配置公式（一个配置可能会有多个公式）
        helper = new SWCDataServiceHelper("hsbs_fetchconfig");
        // The compare-value filter matches whole codes inside ";"-lists, and only enabled configs
        // are named. The set removes names found by both lookups, so the order of the returned
        // list is not defined.
        filter = buildCompareValueFilter(uniquecodeList);
        filter.and("enable", "=", "1");
        DynamicObject[] configObjs = helper.query("name", new QFilter[]{filter});
        if (configObjs.length > 0) {
            Set<String> configSet =
                Arrays.stream(configObjs).map(config -> config.getString("name")).collect(Collectors.toSet());
            configNameSet.addAll(configSet);
        }
        return new ArrayList<>(configNameSet);
    }

    /**
     * Loads the whole row by primary key and returns its unique code, or "" when there is no such
     * row.
     */
    public static String getItemUniqueCodeByEntityAndId(String entity, Long itemId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject itemObj = helper.queryOne(itemId);
        if (itemObj != null) {
            return itemObj.getString("uniquecode");
        }
        return "";
    }

    public static String getItemIdByEntityAndUniquecode(String entity, String uniquecode) {
        if (SWCStringUtils.isEmpty(uniquecode)) {
            return "";
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        // The input holds ";"-separated codes. Unknown codes are dropped and the ids come back in
        // query order, joined by ";", so "A;B" with only A found gives A's id alone.
        String[] uniquecodes = uniquecode.split(";");
        QFilter filter = new QFilter("uniquecode", "in", uniquecodes);
        DynamicObjectCollection itemObjs = helper.queryOriginalCollection("id", new QFilter[]{filter});
        if (!SWCListUtils.isEmpty(itemObjs)) {
            StringBuilder sb = new StringBuilder();
            for (DynamicObject itemObj : itemObjs) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(itemObj.getLong("id"));
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 禁用或启用取数规则配置，拦截其对应取数配置明细项
     *
     * @param type           禁用/启用
     * @param configIdList   配置ids
     * @param configType     配置类型
     */
    public static void updateFetchConfigItemEnable(String type, List<Long> configIdList, String configType) {
        // configType picks the owner column through assembleFilterField; every detail row of the
        // listed configs takes the new enable value and the current user as modifier, whatever its
        // prior state.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        String filterField = assembleFilterField(configType);
        QFilter filter = new QFilter(filterField, "in", configIdList);
        String fields = "id,fetchconfig,enable,modifier,modifytime,creator,createtime,fetchfieldentry,fetchitem.uniquecode";
        DynamicObject[] objects = helper.query(fields, new QFilter[]{filter});
        long userId = RequestContext.get().getCurrUserId();
        if (objects != null && objects.length > 0) {
            for (DynamicObject obj : objects) {
                obj.set("enable", type);
                obj.set("modifytime", new Date());
                obj.set("modifier", userId);
            }
            // Rows are written back in one batch, and only when at least one was found.
            helper.update(objects);
        }
    }

    /**
     * 禁用或启用取数规则配置，拦截其对应取数配置明细项
     *
     * @param type           禁用/启用
     * @param fetchConfigIds 配置ids
     * @param configType     配置类型
     */
    public static void batchUpdateFetchConfigItemEnable(String type, List<Long> fetchConfigIds, String configType) {
        // Same steps as updateFetchConfigItemEnable: every detail row of the listed configs,
        // picked by configType, takes enable type and the current user as modifier in a single
        // update.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        String filterField = assembleFilterField(configType);
        QFilter filter = new QFilter(filterField, "in", fetchConfigIds);
        String fields = "id,fetchconfig,enable,modifier,modifytime,creator,createtime,fetchfieldentry,fetchitem.uniquecode";
        DynamicObject[] dynamicObjects = helper.query(fields, new QFilter[]{filter});
        long userId = RequestContext.get().getCurrUserId();
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (DynamicObject obj : dynamicObjects) {
                obj.set("enable", type);
                obj.set("modifytime", new Date());
                obj.set("modifier", userId);
            }
            helper.update(dynamicObjects);
        }
    }

    /**
     * Maps configtype "0", "1" and "2" to the fetchconfig, resultfetchconfig and custfetchconfig
     * columns, and any other value to ""; the switch on a String throws NullPointerException when
     * configType is null.
     */
    private static String assembleFilterField(String configType) {
        String filterField;
        switch (configType) {
            case "0":
                filterField = "fetchconfig";
                break;
            case "1":
                filterField = "resultfetchconfig";
                break;
            case "2":
                filterField = "custfetchconfig";
                break;
            default:
                filterField = "";
                break;
        }
        return filterField;
    }

    /**
     * 取数规则配置：校验取数项是否可被引用
     *
     * @return 已被启用明细引用的取数项名称，逗号分隔
     */
    public static String checkConfigFetchItemEnable(long fetchConfigId, String configType) {
        StringBuilder resultMsg = new StringBuilder();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        String filterField = assembleFilterField(configType);
        // For each detail row of this config, the item's name is added if that item has any
        // enabled detail row in the whole table, this config's own rows included.
        QFilter filter = new QFilter(filterField, "=", fetchConfigId);
        String fields = "id,fetchconfig,enable,fetchitem.uniquecode,fetchitem.name";
        DynamicObject[] objects = helper.query(fields, new QFilter[]{filter});
        if (objects == null || objects.length == 0) {
            return resultMsg.toString();
        }
        for (DynamicObject obj : objects) {
            boolean fetchItemEnable = checkFetchItemEnable(obj.getString("fetchitem.uniquecode"));
            if (fetchItemEnable) {
                if (resultMsg.length() > 0) {
                    // Names are joined with a full-width comma, and an empty result means no item
                    // of the config is in enabled use.
                    resultMsg.append('，');
                }
                resultMsg.append(obj.getString("fetchitem.name"));
            }
        }
        return resultMsg.toString();
    }

    /**
     * 判断取数项是否存在已启用的取数配置明细
     *
     * @param fetchitemcode 取数项code
     */
    public static boolean checkFetchItemEnable(String fetchitemcode) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        QFilter filter = new QFilter("fetchitem.uniquecode", "=", fetchitemcode);
        String fields = "id,enable,fetchitem.uniquecode";
        // Every detail row of the item code is read, and the first enabled one ends the search
        // with true.
        DynamicObject[] objects = helper.query(fields, new QFilter[]{filter});
        if (objects != null && objects.length > 0) {
            for (DynamicObject obj : objects) {
                if (SWCStringUtils.equals("1", obj.getString("enable"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查询过滤取数配置包含的取数项id
     *
     * @param qFilter 过滤txt
     * @return 取数项id
     */
    public static List<Long> selectRelatedFetchItemIdList(QFilter qFilter) {
        List<Long> fetchItemIdList = new ArrayList<>(10);
        // An empty filter gives an empty list; otherwise its operator and value are reused against
        // the names of the three config kinds.
        if (ObjectUtils.isEmpty(qFilter)) {
            return fetchItemIdList;
        }
        Object value = qFilter.getValue();
        String cp = qFilter.getCP();
        QFilter filter = new QFilter("enable", "=", "1");
        // The pair "=" and "EMPTY" adds no name condition, so the item of every enabled detail row
        // is returned; the value must be non-null for toString.
        if (!(SWCStringUtils.equals(cp, "=") && SWCStringUtils.equals(value.toString(), "EMPTY"))) {
            filter.and(new QFilter("fetchconfig.name", cp, value)
                    .or(new QFilter("resultfetchconfig.name", cp, value))
                    .or(new QFilter("custfetchconfig.name", cp, value)));
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        DynamicObjectCollection fetchConfigItems = helper.queryOriginalCollection("fetchitem", new QFilter[]{filter});
        fetchConfigItems.stream().forEach(obj -> fetchItemIdList.add(obj.getLong("fetchitem")));
        return fetchItemIdList;
    }

    public static void deleteResultFetchConfigItem(long resultFetchConfigId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // Removes every detail row of the result config, in any enable state.
        QFilter filter = new QFilter("resultfetchconfig", "=", resultFetchConfigId);
        helper.deleteByFilter(new QFilter[]{filter});
    }

    /**
     * 获取取数模板表单数据列表
     *
     * @param ids id列表
     * @return 表单数据列表
     */
    public DynamicObject[] selectFetchConfigList(List<Long> ids) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfig");
        // Reads the listed hsbs_fetchconfig rows with name, number, state, calculation flag and
        // dimensionality.
        QFilter filter = new QFilter("id", "in", ids);

        return helper.query("id,name,number,enable,calculationfetch,dimensionality", new QFilter[]{filter});
    }


    /**
     * 满足条件的获取取数配置列表
     *
     * @param fetchItemIds ids列表
     * @return 配置列表
     */
    public static Map<String, String> selectFetchConfigEntityList(List<Long> fetchItemIds) {
        Map<String, String> configItemMap = new HashMap<>(16);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchitem");
        DynamicObjectCollection itemObjs = helper.queryOriginalCollection("name,uniquecode", new QFilter[] {new QFilter("id", "in", fetchItemIds)});
        if (SWCListUtils.isEmpty(itemObjs)) {
            return configItemMap;
        }
        // toMap throws IllegalStateException if two items share a unique code; the map gives each
        // code its item name for the message.
        Map<String, String> itemMap = itemObjs.stream().collect(Collectors.toMap(code -> code.getString("uniquecode"),
            name -> name.getString("name")));
        Set<String> uniqueCodeSet = itemObjs.stream().map(single -> single.getString("uniquecode")).collect(Collectors.toSet());
        helper = new SWCDataServiceHelper("hsbs_fetchconfig");
        // Matches enabled configs with a fetch-item relation entry whose compare value holds any
        // of the codes.
        QFilter filter = buildCompareValueFilter(uniqueCodeSet);
        filter.and(new QFilter("relationentity.valuetype", "=", ConditionValueTypeEnum.TYPE_FTITEM.getCode()));
        filter.and(new QFilter("enable", "=", "1"));
        DynamicObjectCollection configItemObjs = helper.queryOriginalCollection("name,relationentity.comparevalue", new QFilter[] {filter});
        if (SWCListUtils.isEmpty(configItemObjs)) {
            return configItemMap;
        }
        for (DynamicObject configItemObj : configItemObjs) {
            String configName = configItemObj.getString("name");
            // 组合取数的多个取数项使用;分割
            for (String uniqueCode : configItemObj.getString("relationentity.comparevalue").split(";")) {
                if (itemMap.containsKey(uniqueCode)) {
                    configItemMap.put(configName, itemMap.get(uniqueCode));
                }
            }
        }
        return configItemMap;
    }

    /**
     * 对比值含有任一取数项编码的过滤条件，组合取数的多个取数项使用;分割
     */
    private static QFilter buildCompareValueFilter(Collection<String> uniqueCodes) {
        // "in" matches a compare value equal to a code, and the three like patterns match it at
        // the start, end or middle of a ";"-list: for A1, "A1", "A1;B2", "B2;A1" and "B2;A1;C3"
        // match, while "A12;B2" does not.
        QFilter filter = new QFilter("relationentity.comparevalue", "in", uniqueCodes);
        for (String uniqueCode : uniqueCodes) {
            filter.or(new QFilter("relationentity.comparevalue", "like", uniqueCode + ";%"))
                    .or(new QFilter("relationentity.comparevalue", "like", "%;" + uniqueCode))
                    .or(new QFilter("relationentity.comparevalue", "like", "%;" + uniqueCode + ";%"));
        }
        return filter;
    }

    /**
     * 查找取数明细配置列表
     *
     * @param ids id列表
     * @return 取数明细配置表单列表
     */
    public DynamicObject[] selectFetchItemList(List<Long> ids) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // Enabled detail rows of the listed fetchconfig ids, with their item and owner.
        QFilter filter = new QFilter("fetchconfig", "in", ids);
        filter.and(new QFilter("enable", "=", "1"));

        return helper.query("id,fetchitem,fetchconfig", new QFilter[]{filter});
    }

    /**
     * 查找取数明细配置列表（取数项code）
     *
     * @param itemCodeList code列表
     * @return 取数明细配置表单列表
     */
    public DynamicObject[] selectFetchItemListByCode(List<String> itemCodeList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // Enabled detail rows picked by item unique code instead of owner id.
        QFilter filter = new QFilter("fetchitem.uniquecode", "in", itemCodeList);
        filter.and(new QFilter("enable", "=", "1"));

        return helper.query("id,fetchitem,fetchconfig", new QFilter[]{filter});
    }

    /**
     * 查找自定义取数明细配置列表
     *
     * @param id id列表
     * @return 自定义取数明细配置表单列表
     */
    public DynamicObject[] selectFetchItemListByCustId(List<Long> id) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_fetchconfigitem");
        // Enabled detail rows owned by the listed custfetchconfig ids.
        QFilter filter = new QFilter("custfetchconfig", "in", id);
        filter.and(new QFilter("enable", "=", "1"));

        return helper.query("id,fetchitem,custfetchconfig", new QFilter[]{filter});
    }

    /**
     * 查找符合条件的结果项配置列表
     *
     * @param ids id列表
     * @return 结果项配置数据表单列表
     */
    public DynamicObject[] selectResultFetchConfigList(List<Long> ids) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_resultfetchconfig");
        // Result configs whose start or end item is one of the ids, with the enabled state added
        // to the condition.
        QFilter filter = new QFilter("startitem", "in", ids);
        filter.or(new QFilter("enditem", "in", ids));
        filter.and(new QFilter("enable", "=", "1"));
        return helper.query("id,name,startitem,enditem", new QFilter[]{filter});
    }

    /**
     * 获取自定义取数模板列表
     *
     * @param ids id列表
     * @return 自定义数据表单列表
     */
    public DynamicObject[] selectCustFetchConfigList(List<Long> ids) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_custfetchconfig");
        // Reads the listed custom configs by id with name, number, state and dimensionality.
        QFilter filter = new QFilter("id", "in", ids);
        return helper.query("id,name,number,enable,dimensionality", new QFilter[]{filter});
    }

    /**
     * 符合查询条件的自定义取数模板列表
     *
     * @param ids id列表
     * @return 自定义取数模板表单数据列表
     */
    public DynamicObject[] selectCustFetchConfigEntityList(List<Long> ids) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_custfetchconfig");
        // Enabled custom configs with an input entry of type "2" that points at one of the items.
        QFilter filter = new QFilter("inputfieldentry.inputparamfetchitem", "in", ids);
        filter.and(new QFilter("inputfieldentry.inputparamitemtype", "=", "2"));
        filter.and(new QFilter("enable", "=", "1"));

        return helper.query("inputparamitemtype,inputparamfetchitem.name,name", new QFilter[]{filter});
    }

    /**
     * 检查删除、禁用的数据是否被其他数据引用
     *
     * @param fetchItemList 取数项id列表
     * @return 引用提示信息，无引用时返回空字符串
     */
    public String checkFetchConfigQuote(List<Long> fetchItemList) {
        // configItemMap pairs each referring config name with one item name; an empty map leaves
        // the message empty.
        Map<String, String> configItemMap = selectFetchConfigEntityList(fetchItemList);
        String message = "";
        // 存在引用则返回拼接信息，无则返回空字符串
        if (configItemMap.size() > 0) {
            for (Map.Entry<String, String> entry : configItemMap.entrySet()) {
                String fetchConfigName = entry.getKey();
                String fetchItemName = entry.getValue();
                if (SWCStringUtils.isNotEmpty(fetchItemName)) {
                    // Each new message is placed before the text built so far, so the last map
                    // entry reads first; the order of map iteration is not defined.
                    message = ResManager.loadKDString("“{0}”被取数配置“{1}”关联。 {2}",
                        "FetchConfigHelper_0", "swc-hsbs-business", new Object[]{fetchItemName, fetchConfigName, message});
                }
            }
        }
        return message;
    }

    /**
     * Builds a message naming, for each custom config returned by selectCustFetchConfigEntityList,
     * the items its type "2" input entries point at.
     */
    public String checkCustFetchConfigQuote(List<Long> fetchItemList) {
        DynamicObject[] fetchConfigEntitys = selectCustFetchConfigEntityList(fetchItemList);
        String message = "";
        if (fetchConfigEntitys != null) {
            for (DynamicObject dynamicObject : fetchConfigEntitys) {
                StringBuilder sb = new StringBuilder();
                String custFetchConfigName = dynamicObject.getString("name");
                DynamicObjectCollection inputFieldEntry =
                    dynamicObject.getDynamicObjectCollection("inputfieldentry");
                // Entries of other types are removed from the loaded collection so that only
                // fetch-item inputs are named; the names are joined with ",".
                inputFieldEntry
                    .removeIf(single -> !SWCStringUtils.equals(single.getString("inputparamitemtype"), "2"));
                for (int i = 0; i < inputFieldEntry.size(); i++) {
                    if (i == 0) {
                        sb.append(
                            inputFieldEntry.get(i).getString("inputparamfetchitem.name"));
                    } else {
                        sb.append(",").append(
                            inputFieldEntry.get(i).getString("inputparamfetchitem.name"));
                    }
                }
                if (sb.length() > 0) {
                    // Uses the same prepend pattern as checkFetchConfigQuote, and a config with no
                    // remaining item names adds nothing.
                    message = ResManager.loadKDString("“{0}”被插件取数配置“{1}”关联。{2}",
                        "FetchConfigHelper_3", "swc-hsbs-business",
                        new Object[]{sb.toString(), custFetchConfigName, message});
                }
            }
        }
        return message;
    }
    
    /**
     * For each result config from selectResultFetchConfigList, adds one line for its start item
     * and one for its end item when they are set, each prepended to the text so far with "\r\n"
     * between them.
     */
    public String checkResultFetchConfigQuote(List<Long> fetchItemList) {
        DynamicObject[] fetchConfigEntitys = selectResultFetchConfigList(fetchItemList);
        String message = "";
        if (fetchConfigEntitys != null) {
            for (DynamicObject dynamicObject : fetchConfigEntitys) {
                String resultFetchConfigName = dynamicObject.getString("name");
                String startItem = dynamicObject.getString("startitem.name");
                String endItem = dynamicObject.getString("enditem.name");
                if (SWCStringUtils.isNotEmpty(startItem)) {
                    message = ResManager.loadKDString("[{0}]被薪酬结果取数配置[{1}]关联\r\n{2}",
                        "FetchConfigHelper_4", "swc-hsbs-business",
                        new Object[]{startItem, resultFetchConfigName, message});
                }
                if (SWCStringUtils.isNotEmpty(endItem)) {
                    message = ResManager.loadKDString("[{0}]被薪酬结果取数配置[{1}]关联\r\n{2}",
                        "FetchConfigHelper_4", "swc-hsbs-business",
                        new Object[]{endItem, resultFetchConfigName, message});
                }
            }
        }
        
        return message;
    }

}
