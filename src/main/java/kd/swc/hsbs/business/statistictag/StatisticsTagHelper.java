/*
 * Builds the statistics-tag tree shown under an "all" root and supplies permission filters on tag
 * level and country. getValidStatisticsObjs loads tags after applying org and data-rule
 * permissions. It then keeps a tag whose enable is "0" only if a salary item references that tag
 * or one of its descendants. getStatisticsTagTreeNode turns the kept rows into TreeNodes, and
 * assembleNodeData merges child id lists up through each ancestor, so a node's data carries the
 * ids below it. removeCache drops one sort code's entry from the "superiorTagCache" app cache.
 */
package kd.swc.hsbs.business.statistictag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 统计标签助手
 */
public class StatisticsTagHelper {

    private static final String KEY_SUPERIOR_TAG_CACHE = "superiorTagCache";

    /**
     * Format pattern for cache keys inside the "superiorTagCache" cache; %s is the sort code, so
     * sort code "A01" gives "superiorTagIdSet_A01".
     */
    private static final String KEY_SUPERIOR_TAG_ID_SET = "superiorTagIdSet_%s";

    /**
     * 移除指定汇总节点的缓存
     * @param sortCode 汇总code
     */
    public static void removeCache(String sortCode) {
        ISWCAppCache appCache = SWCAppCache.get(KEY_SUPERIOR_TAG_CACHE);
        // Locale.ROOT keeps the key the same whatever the server's default locale is.
        String key = String.format(Locale.ROOT, KEY_SUPERIOR_TAG_ID_SET, sortCode);
        appCache.remove(key);
    }

    /**
     * 获取统计标签的标签层级过滤条件
     * @return 统计标签的标签层级过滤条件
     */
    public static QFilter getTagLevelFilterForStatisticTag() {
        Set<Long> effectiveTagLevelIdSet = getEffectiveTagLevelIdSet();
        // Null means the permission service returned no data rule for tag level, and that null is
        // passed on to the caller; an empty set still builds an in-filter.
        if (null == effectiveTagLevelIdSet) {
            return null;
        }
        return new QFilter("taglevel", QCP.in, effectiveTagLevelIdSet);
    }

    /**
     * 获取统计标签的国家地区过滤条件
     * @return 统计标签的国家地区过滤条件
     */
    public static QFilter getCountryFilterForStatisticTag() {
        // Asks for the data rule on the statistics tag's country property, then turns it into a
        // concrete id list by querying bd_country with that rule.
        QFilter countryDataFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(
                "/UHLXNRR9KPZ", "hsbs_statisticstag",
                "country");
        if (null == countryDataFilter) {
            return null;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("bd_country");
        DynamicObjectCollection datas = helper.queryOriginalCollection("id", new QFilter[]{countryDataFilter});
        // The filter tests the tag's country against the ids of every country row the rule
        // matched.
        return new QFilter("country", QCP.in,
                datas.stream().map(data -> data.getLong("id")).collect(Collectors.toSet()));
    }

    /**
     * 返回当前有权限的标签层级的id
     * @return 当前有权限的标签层级的id
     */
    public static Set<Long> getEffectiveTagLevelIdSet() {
        // Same pattern as the country filter: the permission rule on the taglevel property is run
        // against hsbs_taglevel to get the permitted level ids.
        QFilter dataFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(
                "/UHLXNRR9KPZ",
                "hsbs_statisticstag", "taglevel");
        if (null == dataFilter) {
            return null;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_taglevel");
        DynamicObjectCollection datas = helper.queryOriginalCollection("id", new QFilter[]{dataFilter});

        return datas.stream()
                .map(data -> data.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 获取统计标签树
     * @param orgIdList 业务单元列表
     * @return 树对象列表
     */
    public static List<TreeNode> getStatisticsTagTreeNode(List<Long> orgIdList) {
        // The root node has id "root" and an empty parent id, so assembleNodeData never tries to
        // climb above it.
        TreeNode root = new TreeNode("", "root", ResManager.loadKDString("全部", "StatisticsTagHelper_0", "swc-hsbs-business"));
        root.setIsOpened(true);
        List<TreeNode> nodeList = new ArrayList<>(10);
        nodeList.add(root);
        // 获取统计标签
        List<DynamicObject> validStatisticsTagObjs = getValidStatisticsObjs(orgIdList);
        // With no tags the result is an empty list, not a list holding only the root.
        if (SWCListUtils.isEmpty(validStatisticsTagObjs)) {
            return new ArrayList<>(0);
        }
        // Maps a parent id string to the ids of its direct children; every tag is also listed
        // under "root". For tags 1 (parent 0) and 2 (parent 1) it becomes root=[1,2] and "1"=[2].
        Map<String, List<String>> dataIdMap = new HashMap<>(16);
        for (DynamicObject statisticsTagObj : validStatisticsTagObjs) {
            long id = statisticsTagObj.getLong("id");
            String name = statisticsTagObj.getString("name");
            long parentId = statisticsTagObj.getLong("parent.id");
            List<String> rootChildIdList = dataIdMap.computeIfAbsent("root", single -> new ArrayList<String>(10));
            rootChildIdList.add(id + "");
            TreeNode node;
            // A parent id of 0 means a top-level tag, which hangs directly under the root node.
            if (parentId == 0) {
                node = new TreeNode("root", id + "", name);
            } else {
                List<String> childIdList = dataIdMap.computeIfAbsent(parentId + "", single -> new ArrayList<>(10));
                childIdList.add(id + "");
                node = new TreeNode(parentId + "", id + "", name);
            }
            nodeList.add(node);
        }
        // 组装id和数据id的关系
        Map<String, TreeNode> nodeMap = nodeList.stream().collect(Collectors.toMap(v -> v.getId(), Function.identity()));
        for (TreeNode node : nodeList) {
            assembleNodeData(node, nodeMap, dataIdMap);
        }
        // Runs after the loop, so the root's data ends up as the root list from dataIdMap and
        // replaces any set assigned to it during recursion.
        root.setData(dataIdMap.get("root"));
        return nodeList;
    }

    /**
     * Recursive step: when the node has children, its child ids are appended to its parent's list
     * in dataIdMap. The parent's data becomes a set of that list, and the node's own data becomes
     * its child list. It then repeats for the parent until the parent is "root". Leaf nodes and
     * the root return without doing anything.
     */
    private static void assembleNodeData(TreeNode node, Map<String, TreeNode> nodeMap, Map<String, List<String>> dataIdMap) {
        String id = node.getId();
        String parentId = node.getParentid();
        // 向上递归设置树节点的数据id，map缓存dataIdMap。
        if (SWCStringUtils.isNotEmpty(parentId)) {
            List<String> childList = dataIdMap.get(id);
            if (SWCListUtils.isEmpty(childList)) {
                return;
            }
            TreeNode parentNode = nodeMap.get(parentId);
            List<String> parentChildList = dataIdMap.computeIfAbsent(parentId, single -> new ArrayList<>(10));
            parentChildList.addAll(childList);
            parentNode.setData(new HashSet<>(parentChildList));
            node.setData(childList);
            if (!SWCStringUtils.equals("root", parentId)) {
                assembleNodeData(parentNode, nodeMap, dataIdMap);
            }
        }
    }

    public static List<DynamicObject> getValidStatisticsObjs(List<Long> orgIdList) {
        // Matches tags whose enable is "1" or "0"; rows with "0" are filtered further after the
        // salary-item check.
        QFilter filter = new QFilter("enable", "in", new String[]{"1", "0"});
        // The org base-data filter is added only when orgs are given; an empty or null list skips
        // org scoping.
        if (!SWCListUtils.isEmpty(orgIdList)) {
            QFilter baseDataFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_statisticstag", orgIdList, true);
            if (baseDataFilter != null) {
                filter.and(baseDataFilter);
            }
        }
        List<QFilter> authorizedDataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("/UHLXNRR9KPZ", "hsbs_statisticstag", "47150e89000000ac");
        if (authorizedDataRuleQFilter != null) {
            // Each authorized data rule is ANDed onto the same filter.
            authorizedDataRuleQFilter.forEach(filter::and);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_statisticstag");
        // The row order (longnumber, then number) becomes the order of nodes in the tree list.
        DynamicObjectCollection statisticsTagObjs = helper.queryOriginalCollection("id,number,name,taglevel.id,parent.id,isleaf,enable,longnumber",
                new QFilter[]{filter}, "longnumber asc, number asc");
        if (SWCListUtils.isEmpty(statisticsTagObjs)) {
            return new ArrayList<>(0);
        }
        // Id-to-row map used to walk from a referenced tag up through its parents.
        Map<Long, DynamicObject> statisticsMap = statisticsTagObjs.stream().collect(Collectors.toMap(v -> v.getLong("id"), Function.identity()));
        helper = new SWCDataServiceHelper("hsbs_salaryitem");
        QFilter itemFilter = new QFilter("statisticstag.id", QCP.in, statisticsMap.keySet());
        DynamicObjectCollection itemObjs = helper.queryOriginalCollection("statisticstag.id", new QFilter[]{itemFilter});
        // Ids of the loaded tags that at least one salary item points to.
        Set<Long> refTagIdSet = itemObjs.stream().map(single -> single.getLong("statisticstag.id")).collect(Collectors.toSet());
        List<Long> refTagIdList = new ArrayList<>(10);
        refTagIdList.addAll(refTagIdSet);
        for (Long tagId : refTagIdSet) {
            // Adds each referenced tag's ancestors as well, so a parent stays in the tree even
            // when only its child is referenced.
            addRefTagId(refTagIdList, statisticsMap.get(tagId), statisticsMap);
        }
        // Rows with enable "1" are always kept. A row with "0" survives only if it or a descendant
        // is referenced; for example, if tag 5 is referenced and its parent 3 has enable "0", tag
        // 3 is kept.
        statisticsTagObjs.removeIf(single -> SWCStringUtils.equals("0", single.getString("enable")) && !refTagIdList.contains(single.getLong("id")));
        return statisticsTagObjs.stream().collect(Collectors.toList());
    }

    /**
     * Walks up before adding, so ancestors are appended ahead of the tag. The walk stops at parent
     * id 0 or at a parent that is not in the loaded rows. The contains check keeps each id in the
     * list once.
     */
    private static void addRefTagId(List<Long> tagIdList, DynamicObject tagObj, Map<Long, DynamicObject> statisticsMap) {
        if (tagObj == null) {
            return;
        }
        long parentId = tagObj.getLong("parent.id");
        if (parentId > 0) {
            addRefTagId(tagIdList, statisticsMap.get(parentId), statisticsMap);
        }
        long tagId = tagObj.getLong("id");
        if (!tagIdList.contains(tagId)) {
            tagIdList.add(tagId);
        }
    }
}
