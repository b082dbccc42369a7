/*
 * Builds a small tag tree and checks several lookups. These cover which tags count as valid, how
 * tree nodes list their children, filtering by creating organisation, and removal of one key from
 * the superior tag cache. An administrator must also get no level or country filter.
 */
package kd.swc.hsbs.business.statistictag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

class StatisticsTagHelperTest {

    /**
     * Long numbers join ancestor numbers with "!"; a parent of 0 means a root tag.
     */
    private static long tag(String longNumber, long parent, String enable, long org) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_statisticstag");
        DynamicObject tag = helper.generateEmptyDynamicObject();
        tag.set("number", longNumber);
        tag.set("name", longNumber);
        tag.set("longnumber", longNumber);
        tag.set("enable", enable);
        tag.set("createorg", org);
        if (parent != 0L) {
            tag.set("parent", parent);
        }
        helper.saveOne(tag);
        return tag.getLong("id");
    }

    private static List<Long> ids(List<DynamicObject> tags) {
        return tags.stream().map(t -> t.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void validTagsTreeOrgsCacheAndFilters() {
        // T1 and its child T2 are enabled, while T1's child T3 and the root T4 are disabled; only
        // T3 is used by a salary item.
        long t1 = tag("T1", 0L, "1", 100L);
        long t2 = tag("T1!T2", t1, "1", 200L);
        long t3 = tag("T1!T3", t1, "0", 100L);
        tag("T4", 0L, "0", 100L);
        SWCDataServiceHelper items = new SWCDataServiceHelper("hsbs_salaryitem");
        DynamicObject item = items.generateEmptyDynamicObject();
        item.set("statisticstag", t3);
        items.saveOne(item);

        // T3 counts although disabled because a salary item uses it; T4, disabled and unused, does
        // not.
        assertEquals(Arrays.asList(t1, t2, t3), ids(StatisticsTagHelper.getValidStatisticsObjs(null)));
        List<TreeNode> tree = StatisticsTagHelper.getStatisticsTagTreeNode(null);
        // The first node is the root, whose data holds the ids of every valid tag as strings.
        assertEquals("root", tree.get(0).getId());
        assertEquals(new HashSet<>(Arrays.asList(t1 + "", t2 + "", t3 + "")),
                new HashSet<>((Collection<?>) tree.get(0).getData()));
        TreeNode node1 = tree.stream().filter(n -> n.getId().equals(t1 + "")).findFirst().get();
        // A tag's data lists its children's ids in order.
        assertEquals(Arrays.asList(t2 + "", t3 + ""), node1.getData());
        // only the tags created by the given organisations
        assertEquals(Arrays.asList(t1, t3), ids(StatisticsTagHelper.getValidStatisticsObjs(Arrays.asList(100L))));

        ISWCAppCache cache = SWCAppCache.get("superiorTagCache");
        cache.put("superiorTagIdSet_S1", "a");
        cache.put("superiorTagIdSet_S2", "b");
        // Only the key with the given suffix is removed; the other stays.
        StatisticsTagHelper.removeCache("S1");
        assertNull(cache.get("superiorTagIdSet_S1", String.class));
        assertEquals("b", cache.get("superiorTagIdSet_S2", String.class));
        // an administrator has no data rule
        assertNull(StatisticsTagHelper.getTagLevelFilterForStatisticTag());
        assertNull(StatisticsTagHelper.getCountryFilterForStatisticTag());
    }
}
