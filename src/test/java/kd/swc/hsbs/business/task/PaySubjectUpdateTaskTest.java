/*
 * Checks that the pay subject upgrade task rebuilds the law-entity use rows, leaving each audited
 * current subject one row for its own law entity. It also checks that the task disables its job
 * and schedule.
 */
package kd.swc.hsbs.business.task;

import static kd.swc.hsbs.business.task.TaskRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import org.junit.jupiter.api.Test;

class PaySubjectUpdateTaskTest {

    /** A current pay subject of that status and law entity, with an effective history version when audited. */
    private static long subject(String status, long law) {
        // The id is taken first so the current version can carry its own id as business id.
        long id = DB.genLongIds("t_hsbs_paysubject", 1)[0];
        save("hsbs_paysubject", "id", id, "boid", id, "status", status, "iscurrentversion", true, "lawentity", law);
        // Audited subjects also get a non-current version with data status 1.
        if ("C".equals(status)) {
            save("hsbs_paysubject", "boid", id, "datastatus", "1", "iscurrentversion", false, "lawentity", law);
        }
        return id;
    }

    private static void use(long item, long law) {
        save("hbss_lawentityuse", "number", "hsbs_paysubject", "opitemid", item, "rellawentityid", law);
    }

    @Test
    void keepsLawEntityUseOfEffectiveSubjects() {
        // b has no use row and a is only saved. c's row matches, d's row names law 19 instead of
        // 15, and one row points to item 0.
        long b = subject("C", 11);
        long a = subject("A", 12);
        long c = subject("C", 14);
        long d = subject("C", 15);
        use(a, 12);
        use(0, 13);
        use(c, 14);
        use(d, 19);
        String[] task = run(new PaySubjectUpdateTask());
        Set<String> uses = new TreeSet<>();
        for (DynamicObject u : new SWCDataServiceHelper("hbss_lawentityuse").query("id", new QFilter[0])) {
            uses.add(u.getString("number") + ":" + u.getLong("opitemid") + "," + u.getLong("rellawentityid"));
        }
        Set<String> expected = new TreeSet<>();
        for (long[] ok : new long[][]{{b, 11}, {c, 14}, {d, 15}}) {
            expected.add("hsbs_paysubject:" + ok[0] + "," + ok[1]);
        }
        // b gains a row, c keeps its row and d's row moves to 15; the rows for a and item 0 are
        // gone.
        assertEquals(expected, uses);
        assertEquals("0", enable("sch_job", task[0]));
        assertEquals("0", enable("sch_schedule", task[1]));
    }
}
