/*
 * Builds a pay process whose entry rows each name an action and its predecessors. The flow chart
 * must open as a modal form carrying a successor map and a per-node info map. Predecessors must
 * read back per action, and node depths must follow the longest path.
 */
package kd.swc.hsbs.business.paybizproc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class PayBizProcHelperTest {

    /**
     * Saves an action named "Task " plus its number and returns its id.
     */
    private static long action(String number) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ACTION);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        obj.set("number", number);
        obj.set("name", "Task " + number);
        helper.saveOne(obj);
        return obj.getLong("id");
    }

    /**
     * Adds an entry row for the action with one predecessor sub-row per given id, set through the
     * base data id field.
     */
    private static void row(DynamicObjectCollection rows, long action, long... pre) {
        DynamicObject row = rows.addNew();
        row.set("paybizaction", action);
        for (long id : pre) {
            row.getDynamicObjectCollection("prepaybizaction").addNew().set("fbasedataid_id", id);
        }
    }

    @Test
    void viewFlowChart() {
        long a = action("A");
        long b = action("B");
        long c = action("C");
        SWCDataServiceHelper helper = new SWCDataServiceHelper(PROC);
        DynamicObject proc = helper.generateEmptyDynamicObject();
        DynamicObjectCollection rows = proc.getDynamicObjectCollection("entryentity");
        // The graph is a → b, a → c and b → c; a has no predecessor.
        row(rows, a);
        row(rows, b, a);
        row(rows, c, a, b);
        helper.saveOne(proc);
        // Reading the process back gives rows with the saved references resolved.
        rows = helper.queryOne(proc.getPkValue()).getDynamicObjectCollection("entryentity");

        // The view records each form it is asked to show, so the chart's parameters can be
        // inspected afterwards.
        IFormView view = new IFormView(null);
        PayBizProcHelper.viewFlowChart(view, rows, "Payroll");
        FormShowParameter chart = view.getShownForms().get(0);
        assertEquals("hsbs_paybizflowchart", chart.getFormId());
        assertEquals(ShowType.Modal, chart.getOpenStyle().getShowType());
        assertEquals("作业流程 - Payroll", chart.getCaption());
        // Successors come from inverting the predecessor lists and are keyed by the id as a
        // string; c ends the flow with an empty list.
        Map<String, List<Long>> next = new HashMap<>();
        next.put(a + "", Arrays.asList(b, c));
        next.put(b + "", Collections.singletonList(c));
        next.put(c + "", Collections.emptyList());
        assertEquals(next, chart.getCustomParams().get("entry_node_next_map"));
        Map<?, ?> info = (Map<?, ?>) chart.getCustomParams().get("entry_node_info_map");
        // Node info is keyed by the numeric id and holds the action's name and number.
        assertEquals("{payTaskName=Task B, payTaskNumber=B}", info.get(b).toString());

        Map<Long, List<Long>> pre = PayBizProcHelper.getEntryPreMap(rows);
        assertEquals(Arrays.asList(a, b), pre.get(c));
        assertTrue(pre.get(a).isEmpty());
        Map<Long, Integer> lengths = new HashMap<>();
        // Depth starts at 1 for a and b gets 2. c is reached from a at 2 and from b at 3, and
        // keeps 3, the longer path.
        PayBizProcHelper.setNodeLengthDoLoop(a, next.get(a + ""), next, lengths, 1);
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(lengths.get(a), lengths.get(b), lengths.get(c)));
    }

    private static final String ACTION = "hsbs_paybizaction";
    private static final String PROC = "hsbs_paybizproc";
}
