/*
 * Runs the certificate detail upgrade and checks that one app's rows are deleted. The table must
 * end with a single index of that prefix, which refuses a repeated value pair, and the fixed
 * schedule must be disabled. A second run leaves the index as it is.
 */
package kd.swc.hsbs.business.task;

import static kd.swc.hsbs.business.task.TaskRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SWCCertUpdateTaskTest {

    @Test
    void clearsAppRowsAndReplacesIndex() {
        save("sch_schedule", "id", "38EVA=K2YX=1", "enable", "1");
        String app = "/UHMBBGZQ65X";
        // Rows 1 and 2 belong to the app and go; row 3 stays.
        sql("insert into T_HSBS_CERTDETAIL values (1, ?, 7, 8), (2, ?, 7, 8), (3, '/OTHER', 7, 9)", app, app);
        run(new SWCCertUpdateTask());
        assertEquals(Arrays.asList("3"), rows("select FID from T_HSBS_CERTDETAIL"));
        String idx = "select KSQL_INDNAME from KSQL_INDEXES where KSQL_INDNAME like 'IDX_HSBS_CERTDETAIL%'";
        assertEquals(Arrays.asList("IDX_HSBS_CERTDETAIL_PID"), rows(idx));
        // Row 4 repeats row 3's last two values and is refused.
        assertThrows(RuntimeException.class, () -> sql("insert into T_HSBS_CERTDETAIL values (4, 'a', 7, 9)"));
        assertEquals("0", enable("sch_schedule", "38EVA=K2YX=1"));
        run(new SWCCertUpdateTask());
        assertEquals(Arrays.asList("IDX_HSBS_CERTDETAIL_PID"), rows(idx));
    }
}
