/*
 * Runs the group upgrade task twice over seeded group rows and checks the use and use-register
 * tables it fills. The second run must add nothing, and the job and schedule must end disabled.
 */
package kd.swc.hsbs.business.task;

import static kd.swc.hsbs.business.task.TaskRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BizItemGroupCreateUTaskTest {

    @Test
    void fillsOrgTablesOnce() {
        sql("insert into t_hsbs_bizitemgroup values (1, 100000, 100000, 100000, '5'), (2, 100000, 100000, 100000, '1'),"
                + " (3, 200, 200, 300, '5')");
        // Group 3 already has a register row, whose last value must stay.
        sql("insert into t_hsbs_bizitemgroupusereg values (3, 200, 200, 300, '5', '1')");
        String[] task = run(new BizItemGroupCreateUTask());
        run(new BizItemGroupCreateUTask());
        // Only group 1 gets a use row; groups 2 and 3 get none.
        assertEquals(Arrays.asList("1,100000"), rows("select * from t_hsbs_bizitemgroup_u"));
        // Groups 1 and 2 gain register rows ending in 0, and group 3 keeps its own.
        assertEquals(Arrays.asList("1,100000,100000,100000,5,0", "2,100000,100000,100000,1,0", "3,200,200,300,5,1"),
                rows("select * from t_hsbs_bizitemgroupusereg order by fdataid"));
        assertEquals("0", enable("sch_job", task[0]));
        assertEquals("0", enable("sch_schedule", task[1]));
    }
}
