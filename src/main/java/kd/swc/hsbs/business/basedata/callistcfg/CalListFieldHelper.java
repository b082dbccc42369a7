/*
 * Builds a three-level tree of field source objects from hsbs_perruleobj: a fixed root, then
 * top-level objects, then their direct children. All objects are read in one query ordered by
 * index and split in memory into parentless objects and children grouped by parent id. Each child
 * is then attached under its parent's node.
 */
package kd.swc.hsbs.business.basedata.callistcfg;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class CalListFieldHelper {

    public static TreeNode queryAndBuildTreeNode() {
        TreeNode root = new TreeNode();
        root.setId("all");
        root.setParentid("");
        root.setText(ResManager.loadKDString("字段来源","CalListFieldHelper_0", "swc-hsbs-business",new Object[0]));
        root.setIsOpened(true);

        // 二层节点为无父级的对象，三层节点排除hsas_employee和hsas_pernontsprop
        SWCDataServiceHelper fieldObjHelper = new SWCDataServiceHelper("hsbs_perruleobj");
        DynamicObject[] objs = fieldObjHelper.query("id,parentid,name,number,table",
            new QFilter[] { new QFilter("id", "!=", 0L) }, "index asc");

        // A parentid of 0 marks a top-level object.
        List<DynamicObject> secondNodeObjs =
            Arrays.stream(objs).filter(obj -> obj.getLong("parentid") == 0).collect(Collectors.toList());

        // Only children of top-level objects are ever looked up, so objects nested deeper than
        // that never appear in the tree.
        Map<Long, List<DynamicObject>> thirdNodeMap =
            Arrays.stream(objs).filter(obj -> obj.getLong("parentid") != 0).collect(Collectors.groupingBy(dy -> dy.getLong("parentid")));

        for (DynamicObject secondNodeObj : secondNodeObjs) {
            TreeNode secondNode =
                new TreeNode("all", String.valueOf(secondNodeObj.getLong("id")), secondNodeObj.getString("name"), true);
            root.addChild(secondNode);

            // A top-level object with no children has no key in the map, so get returns null and
            // its node stays childless.
            List<DynamicObject> thirdNodeObjs = thirdNodeMap.get(secondNodeObj.getLong("id"));
            if (thirdNodeObjs == null) {
                continue;
            }
            for (DynamicObject thirdNodeObj : thirdNodeObjs) {
                String objNumber = thirdNodeObj.getString("number");
                // Children numbered hsas_employee or hsas_pernontsprop are left out of the tree.
                if (SWCStringUtils
                    .equals("hsas_employee", objNumber) || SWCStringUtils
                        .equals("hsas_pernontsprop", objNumber)) {
                    continue;
                }
                TreeNode thirdNode = new TreeNode(secondNode.getId(), String.valueOf(thirdNodeObj.getLong("id")),
                    thirdNodeObj.getString("name"));
                // The object number is stored as node data, so a third-level node carries its
                // entity number along with its id.
                thirdNode.setData(objNumber);
                secondNode.addChild(thirdNode);
            }
        }
        return root;
    }
}
