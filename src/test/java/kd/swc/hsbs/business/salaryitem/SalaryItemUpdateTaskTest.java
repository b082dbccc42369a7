/*
 * Runs the two salary item upgrade tasks against the use-org table. It checks the rows left behind
 * and that each task disables its own job or schedule.
 */
package kd.swc.hsbs.business.salaryitem;

import static kd.swc.hsbs.business.task.TaskRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class SalaryItemUpdateTaskTest {

    /**
     * Saves a salary item with the preset flag and creating org, returning its id.
     */
    private static long item(boolean preset, long org) {
        return save("hsbs_salaryitem", "issyspreset", preset, "createorg", org).getLong("id");
    }

    /**
     * Rows come sorted so the comparison does not depend on insert order.
     */
    private static String useRows() {
        return rows("select fdataid, fuseorgid from t_hsbs_salaryitem_u order by fdataid, fuseorgid").toString();
    }

    @Test
    void presetItemsGetCreatingOrgRows() {
        long i1 = item(true, 100);
        long i2 = item(false, 200);
        long i3 = item(true, 300);
        // i3 already has its row, which must not be duplicated.
        sql("insert into t_hsbs_salaryitem_u values (?, 300)", i3);
        String[] task = run(new SalaryItemUpdateTask());
        // Only preset items get a row at their creating org; i2 is not preset.
        assertEquals(Arrays.asList(i1 + ",100", i3 + ",300").toString(), useRows());
        assertEquals("0", enable("sch_schedule", task[1]));
        assertEquals("0", enable("sch_job", task[0]));
        sql("delete from t_hsbs_salaryitem_u");

        // items listed with org 0 get their creating org, then the org-0 rows go; with none listed it only disables itself
        sql("insert into t_hsbs_salaryitem_u values (?, 0), (999, 0)", i2);
        // i2's org-0 row becomes 200, and the row for 999, which is no item, is just removed.
        task = run(new SalaryItemUpdateOrgTask());
        assertEquals(Collections.singletonList(i2 + ",200").toString(), useRows());
        assertEquals("0", enable("sch_schedule", task[1]));
        task = run(new SalaryItemUpdateOrgTask());
        assertEquals(Collections.singletonList(i2 + ",200").toString(), useRows());
        assertEquals("0", enable("sch_job", task[0]));
    }
}
