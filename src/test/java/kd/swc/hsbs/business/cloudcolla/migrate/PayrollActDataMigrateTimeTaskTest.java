/*
 * Runs PayrollActDataMigrateTimeTask through TaskRun and checks two things. Rows of the T_HSAS_
 * tables are copied into the matching T_HSBS_ tables, and bizapp is filled on trigger, payroll act
 * and template records. The bizapp comes from the entity object reached through their references.
 * TABLES gives the shared table suffixes, and counts returns one row count per suffix in that
 * order.
 */
package kd.swc.hsbs.business.cloudcolla.migrate;

import static kd.swc.hsbs.business.task.TaskRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import org.junit.jupiter.api.Test;

class PayrollActDataMigrateTimeTaskTest {
    private static final String[] TABLES = {"TRIGGERCOLLA", "TRIGGERCOLLA_L", "COLLAPARAMENT", "COLEXEPARAMENT",
        "COLEXEPARAMENT_L", "COLLAPLUGINENT", "PAYROLLACT", "PAYROLLACT_L", "PAYROLLACTENT", "PAYROLLACTGTPL",
        "PAYROLLACTGTPL_L", "PAYROLLACTGTPLENT"};

    private static List<String> counts() {
        List<String> counts = new ArrayList<>();
        for (String t : TABLES) {
            counts.addAll(rows("select count(*) from T_HSBS_" + t));
        }
        return counts;
    }

    @Test
    void copiesMissingRowsAndFillsBizApp() {
        // With no source tables the run copies nothing. run returns the job and schedule ids, and
        // both are left disabled.
        String[] task = run(new PayrollActDataMigrateTimeTask());
        assertEquals(Arrays.asList("0,0,0,0,0,0,0,0,0,0,0,0".split(",")), counts());
        assertEquals("0", enable("sch_job", task[0]));
        assertEquals("0", enable("sch_schedule", task[1]));

        // Row 1 already exists in the target with its own number, which shows that existing rows
        // are not overwritten.
        sql("insert into T_HSBS_PAYROLLACT (FID, FNUMBER) values (1, 'kept')");
        for (String t : TABLES) {
            // The key column depends on the suffix: _L tables use FPKID, tables ending in ENT use
            // FENTRYID, and the rest use FID.
            String key = t.endsWith("_L") ? "FPKID" : t.endsWith("ENT") ? "FENTRYID" : "FID";
            // Each source table copies the target's columns with no rows, then gets keys 1 and 2.
            sql("create table T_HSAS_" + t + " as select * from T_HSBS_" + t + " where 1 = 0");
            sql("insert into T_HSAS_" + t + " (" + key + ") values (1), (2)");
        }
        sql("update T_HSAS_PAYROLLACT set FNUMBER = 'copied'");
        DynamicObject entity = save("bos_entityobject", "id", "hsbs_e", "bizappid", "APP");
        DynamicObject colla = save("hsbs_triggercolla", "entityobject", entity);
        DynamicObject act = save("hsbs_payrollact", "entryentity.triggercolla", colla);
        DynamicObject tpl = save("hsbs_payrollactgtpl", "entryentity.payrollact", act);
        // Running twice leaves every count at 2, so rows already present in the target, including
        // those copied by the first run, are skipped.
        for (int i = 0; i < 2; i++) {
            run(new PayrollActDataMigrateTimeTask());
            assertEquals(Arrays.asList("2,2,2,2,2,2,2,2,2,2,2,2".split(",")), counts());
        }
        // FID 1 keeps its own number, and only FID 2 takes the source's number.
        assertEquals(Arrays.asList("1,kept", "2,copied"), rows("select FID, FNUMBER from T_HSBS_PAYROLLACT order by FID"));
        assertEquals(Arrays.asList("/UHMBBGZQ65X"), rows("select distinct FPLUGINAPPID from T_HSBS_COLLAPLUGINENT"));
        // APP comes from the entity object the trigger references. The act gets it through its
        // entry's trigger, and the template through its entry's act.
        assertEquals("APP", load("hsbs_triggercolla", colla.getPkValue()).getString("bizapp.id"));
        assertEquals("APP", load("hsbs_payrollact", act.getPkValue()).getString("bizapp.id"));
        assertEquals("APP", load("hsbs_payrollactgtpl", tpl.getPkValue()).getString("bizapp.id"));
    }
}
