/*
 * Checks the field-source tree that CalListFieldHelper builds from hsbs_perruleobj rows. The root
 * has id "all", the text 字段来源, and is opened. Its children come in index order, so per (index 1)
 * precedes pay (index 2) although it was saved later. Rows numbered hsas_employee and
 * hsas_pernontsprop are left out. Top-level nodes carry null data, and child nodes carry their
 * number as data.
 */
package kd.swc.hsbs.business.basedata.callistcfg;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;

class CalListFieldHelperTest {

    /**
     * parentid 0 makes a top-level object; index decides sibling order; name is "N" plus the
     * number.
     */
    private static long obj(String number, long parent, int index) {
        return save("hsbs_perruleobj", "number", number, "name", "N" + number, "parentid", parent, "index", index)
                .getLong("id");
    }

    /**
     * Renders each node as "parent>id:text:data", for example "all>5:Nper:null" for a top-level
     * node with id 5.
     */
    private static List<String> show(List<TreeNode> nodes) {
        return nodes.stream().map(n -> n.getParentid() + ">" + n.getId() + ":" + n.getText() + ":" + n.getData())
                .collect(Collectors.toList());
    }

    @Test
    void sourceTreeWithoutEmployeeObjects() {
        long pay = obj("pay", 0L, 2);
        long per = obj("per", 0L, 1);
        long slip = obj("hsas_slip", pay, 3);
        // This object and the next are saved under pay but must not appear among its children.
        obj("hsas_employee", pay, 4);
        obj("hsas_pernontsprop", pay, 5);
        TreeNode root = CalListFieldHelper.queryAndBuildTreeNode();
        assertEquals(Arrays.asList("all", "字段来源", true), Arrays.asList(root.getId(), root.getText(), root.getIsOpened()));
        assertEquals(Arrays.asList("all>" + per + ":Nper:null", "all>" + pay + ":Npay:null"), show(root.getChildren()));
        // per has no child rows, so its node has an empty child list.
        assertEquals(0, root.getChildren().get(0).getChildren().size());
        assertEquals(Arrays.asList(pay + ">" + slip + ":Nhsas_slip:hsas_slip"),
                show(root.getChildren().get(1).getChildren()));
    }
}
