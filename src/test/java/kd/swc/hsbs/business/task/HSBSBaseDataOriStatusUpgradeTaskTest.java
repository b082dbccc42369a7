/*
 * Seeds an enabled schedule under a fixed key and a status upgrade record for salary items, runs
 * the upgrade task and checks that it disables that schedule.
 */
package kd.swc.hsbs.business.task;

import static kd.swc.hsbs.business.task.TaskRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HSBSBaseDataOriStatusUpgradeTaskTest {

    @Test
    void runsUpgradesAndDisablesSchedule() {
        save("sch_schedule", "id", "3GPI+NXPQ0DF", "enable", "1");
        save("hbss_oriupcompdata", "id", 1756648302780265472L, "number", "salaryitem", "entity", "hsbs_salaryitem");
        run(new HSBSBaseDataOriStatusUpgradeTask());
        assertEquals("0", enable("sch_schedule", "3GPI+NXPQ0DF"));
    }
}
