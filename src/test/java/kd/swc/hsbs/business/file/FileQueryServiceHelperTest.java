/*
 * Checks FileQueryServiceHelper.queryAllFileBoByEmp, which takes a list of employee ids and
 * returns a map with success, message and data. The data holds the display names of four file
 * kinds, the properties shown for each kind and, per employee, that employee's file records. The
 * files are saved through TaskRun.save before the query runs.
 */
package kd.swc.hsbs.business.file;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

@SuppressWarnings("unchecked")
class FileQueryServiceHelperTest {

    /**
     * Builds a map from key, value pairs in order. Equality with the helper's maps does not depend
     * on that order.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    void filesOfTwoEmployeesAcrossFourApps() {
        DynamicObject org = save("bos_org", "name", "组织A");
        DynamicObject group = save("hsas_payrollgrp", "name", "核算组A");
        DynamicObject admin = save("bos_user", "name", "administrator");
        // Two identical SF1 files with status C are saved for employee 11, and the result holds
        // one entry for them.
        for (int i = 0; i < 2; i++) {
            save("hsas_salaryfile", "number", "SF1", "org", org, "payrollgroup", group, "modifier", admin,
                    "employee", 11L, "status", "C");
        }
        // The status D file SF0 of the same employee does not appear in the result.
        save("hsas_salaryfile", "number", "SF0", "employee", 11L, "status", "D");
        save("itc_taxfile", "number", "TF1", "employee", 12L, "status", "C");

        Map<String, Object> param = new HashMap<>();
        // One id is given as a string and the other as an integer. Both match and come back as the
        // long values 11 and 12.
        param.put("employees", Arrays.asList("11", 12));
        Map<String, Object> result = FileQueryServiceHelper.queryAllFileBoByEmp(param);
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result.get("message")));
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        assertEquals(map("salaryFile", "薪资档案", "adjFile", "定调薪档案", "taxFile", "个税档案", "sinsurFile", "社保档案"),
                data.get("entityName"));
        Map<String, Object> props = (Map<String, Object>) data.get("prop");
        assertEquals(map("number", "档案编号", "org", "算发薪管理组织", "payrollgroup", "薪资核算组", "modifier", "修改人"),
                props.get("salaryFile"));
        assertEquals(map("number", "档案编号", "org", "薪酬管理组织", "stdscm", "定调薪方案", "modifier", "修改人"),
                props.get("adjFile"));
        assertEquals(map("number", "档案编号", "org", "个税管理组织", "taxunit", "扣缴单位", "modifier", "修改人"),
                props.get("taxFile"));
        assertEquals(map("number", "档案编号", "org", "社保管理组织", "welfarepayer", "参保单位",
                "welfarepayertheory", "理论参保单位", "modifier", "修改人"), props.get("sinsurFile"));

        List<Map<String, Object>> files = (List<Map<String, Object>>) data.get("file");
        assertEquals(2, files.size());
        // Reference fields come back as the key plus _name. A file kind the employee has no record
        // of gives null rather than an empty list.
        assertEquals(map("employee_id", 11L, "salaryFile", Arrays.asList(map("number", "SF1", "org_name", "组织A",
                "payrollgroup_name", "核算组A", "modifier_name", null)), "adjFile", null, "taxFile", null,
                "sinsurFile", null), files.get(0));
        Map<String, Object> taxFile = ((List<Map<String, Object>>) files.get(1).get("taxFile")).get(0);
        assertEquals(Arrays.asList(12L, "TF1"), Arrays.asList(files.get(1).get("employee_id"), taxFile.get("number")));
    }

    @Test
    void noEmployeesIsAParameterError() {
        // Without an employees entry the call reports failure with the parameter error message
        // instead of throwing.
        Map<String, Object> result = FileQueryServiceHelper.queryAllFileBoByEmp(new HashMap<>());
        assertEquals(Arrays.asList(Boolean.FALSE, "参数错误。"), Arrays.asList(result.get("success"), result.get("message")));
    }
}
