/*
 * Runs the schedule config upgrade over one calc task template and two task rules. It checks the
 * configs created per schedule and the job and schedule made for a rule that has none. It also
 * checks the config ids written back to the template and rule records and tables, and that the
 * task disables its job and schedule.
 */
package kd.swc.hsbs.business.task;

import static kd.swc.hsbs.business.task.TaskRun.*;
import static kd.swc.hsbp.business.schedule.SwcBizSchConfigConstants.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import org.junit.jupiter.api.Test;

class SchConfigUpgradeTaskTest {

    /**
     * Fails unless exactly one record has that field value.
     */
    private static DynamicObject one(String entity, String field, Object value) {
        DynamicObject[] found = new SWCDataServiceHelper(entity).query("id", new QFilter[]{new QFilter(field, "=", value)});
        assertEquals(1, found.length);
        return found[0];
    }

    private static Date d(String day) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day);
    }

    @Test
    void createsConfigsForTemplatesAndRules() throws Exception {
        DynamicObject s1 = save("sch_schedule", "number", "S1", "name", "Plan 1", "starttime", d("2024-01-01"),
                "endtime", d("2024-12-31"));
        DynamicObject s2 = save("sch_schedule", "number", "S2");
        // The template points at s1 by its id string.
        long tpl = save("hsas_caltasknewtpl", "schedule", s1.getString("id")).getLong("id");
        long r1 = save("hpdi_taskrule", "schedule", s2, "status", "C", "iscurrentversion", true).getLong("id");
        // R2 has no schedule, only an exec plan in JSON with a start date, a cron plan and a cycle
        // count.
        long r2 = save("hpdi_taskrule", "number", "R2", "name", "Rule 2", "status", "A", "iscurrentversion", true,
                "execplanjson", "{\"starttime\":\"2024-03-01\",\"plan\":\"0 0 1 * * ?\",\"cyclenum\":2}").getLong("id");
        // These rows hold only FID; the task fills the next column with the config id.
        sql("insert into T_HSAS_CALTASKNEWTPL (FID) values (?)", tpl);
        sql("insert into T_HPDI_TASKRULE (FID) values (?), (?)", r1, r2);
        String[] task = run(new SchConfigUpgradeTask());

        // The job and schedule made for R2 are numbered with an "_HPDI" suffix.
        DynamicObject job = load("sch_job", one("sch_job", "number", "R2_HPDI").getPkValue());
        assertEquals("kd.swc.hpdi.business.task.TaskRuleExecTask", job.getString("classname"));
        DynamicObject s3 = load("sch_schedule", one("sch_schedule", "number", "R2_HPDI").getPkValue());
        // The schedule's name is the rule name plus "_HPDI", and its plan, cycle count and start
        // date come from the JSON.
        assertEquals(Arrays.asList("Rule 2_HPDI", job.getPkValue(), "0 0 1 * * ?", 2, d("2024-03-01")),
                Arrays.asList(s3.get("name"), s3.get("job.id"), s3.get("plan"), s3.get("cyclenum"), s3.get("starttime")));
        Map<Object, DynamicObject> cfgs = new HashMap<>();
        for (DynamicObject cfg : new SWCDataServiceHelper("hsbs_schplancfg").query("id", new QFilter[0])) {
            cfgs.put(cfg.getString("schedule"), cfg);
            assertEquals("C", cfg.getString("status"));
        }
        // There is one audited config per schedule: s1, s2 and the new s3.
        assertEquals(3, cfgs.size());
        DynamicObject c1 = cfgs.get(s1.getString("id"));
        // The template config copies s1's number, name and dates.
        assertEquals(Arrays.asList("S1", "Plan 1", PRE_DATA_CAL_TASK_TPL, s1.getDate("starttime"), s1.getDate("endtime")),
                Arrays.asList(c1.get("number"), c1.get("name"), c1.get("useobj.id"), c1.get("starttime"), c1.get("endtime")));
        DynamicObject c2 = cfgs.get(s2.getString("id"));
        // s2 has no name, so the config's name is its number.
        assertEquals(Arrays.asList("S2", "S2", PRE_DATA_TASK_RULE), Arrays.asList(c2.get("number"), c2.get("name"), c2.get("useobj.id")));
        DynamicObject c3 = cfgs.get(s3.getString("id"));
        // Each table row now pairs the record id with the id of its config.
        assertEquals(Arrays.asList(tpl + "," + c1.getPkValue()), rows("select * from T_HSAS_CALTASKNEWTPL"));
        assertEquals(Arrays.asList(r1 + "," + c2.getPkValue(), r2 + "," + c3.getPkValue()),
                rows("select * from T_HPDI_TASKRULE order by FID"));
        assertEquals(c1.getPkValue(), load("hsas_caltasknewtpl", tpl).get("schconfig.id"));
        assertEquals(c2.getPkValue(), load("hpdi_taskrule", r1).get("schconfig.id"));
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(enable("sch_job", task[0]), enable("sch_schedule", task[1])));
    }
}
