/*
 * Runs SalarySlipQueryParamService.paramUpdate over four t_hsbs_salaryparam rows and reads back
 * fdata. Rows 1 and 4 carry cfg and lack showamounttype, so they keep their own keys and gain
 * hiddenamount, netsalary and totalsalary as false and showamounttype as "0". Row 2 already has
 * showamounttype and row 3 has 5 in place of cfg, so both stay as they were.
 */
package kd.swc.hsbs.service;

import static kd.swc.hsbs.business.task.TaskRun.rows;
import static kd.swc.hsbs.business.task.TaskRun.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import net.sf.json.JSONObject;
import org.junit.jupiter.api.Test;

class SalarySlipQueryParamServiceTest {

    @Test
    void addsShowAmountTypeWhereMissing() {
        String cfg = "1824045100716584960";
        sql("insert into t_hsbs_salaryparam values (1, ?, '{\"a\":1}'), (2, ?, '{\"showamounttype\":\"1\",\"netsalary\":true}'),"
                + " (3, 5, '{\"a\":2}'), (4, ?, '{\"b\":3}')", cfg, cfg, cfg);
        SalarySlipQueryParamService.paramUpdate();
        JSONObject data = JSONObject.fromObject(rows("select fdata from t_hsbs_salaryparam where fid = 1").get(0));
        assertEquals(JSONObject.fromObject("{a:1,hiddenamount:false,netsalary:false,totalsalary:false,showamounttype:'0'}"), data);
        // each row keeps its own settings
        assertEquals(JSONObject.fromObject("{b:3,hiddenamount:false,netsalary:false,totalsalary:false,showamounttype:'0'}"),
                JSONObject.fromObject(rows("select fdata from t_hsbs_salaryparam where fid = 4").get(0)));
        // Compared as text, so rows 2 and 3 must not be rewritten at all.
        assertEquals(Arrays.asList("{\"showamounttype\":\"1\",\"netsalary\":true}", "{\"a\":2}"),
                rows("select fdata from t_hsbs_salaryparam where fid in (2, 3) order by fid"));
    }
}
