/*
 * Builds one per-employee view of four archive types: salary, adjustment, tax and social
 * insurance. queryAllFileBoByEmp first normalizes the employee ids in the caller's param map. It
 * then queries each archive type through a remote service, in a fixed order, and merges every
 * reply through combinResult. Each query method overwrites "selectProperties" and may default
 * "status" in that same shared param map, so a merge must run straight after its own query and
 * before the next query changes the select list. Merged rows build up in an employee-keyed map
 * under "fileMapTemp", which is flattened into "file" at the end.
 */
package kd.swc.hsbs.business.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * swc档案查询的公共类
 */
public class FileQueryServiceHelper {

    /** 日志关键字 */
    private static final Log LOG = LogFactory.getLog(FileQueryServiceHelper.class);

    /**
     * 查询 当前人员的所有档案的BO信息
     */
    public static Map<String, Object> queryAllFileBoByEmp(Map<String, Object> param) {

        // Starts as success and is flipped to false by validation, by a failed service reply or by
        // an exception; on failure "message" holds the reason.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        Map<String, Object> resultData = new LinkedHashMap<>(16);

        //档案展示标题
        Map<String, Object> entityName = new LinkedHashMap<>(16);
        resultData.put("entityName", entityName);

        //档案字段
        Map<String, Object> resultProp = new LinkedHashMap<>(16);
        resultData.put("prop", resultProp);

        //档案集合数据
        List resultFile = new ArrayList<>(10);
        resultData.put("file", resultFile);

        //档案集合数据的临时集合:（key是人员Id，value是档案数据的Map）
        Map<Long, Map<String, Object>> resultFileMapTemp = new LinkedHashMap<>(16);
        // Kept inside "data" so combinResult can reach it through result alone; it is removed on
        // success, on a failed reply and on an exception, but an early return after failed
        // validation leaves it in place.
        resultData.put("fileMapTemp", resultFileMapTemp);

        result.put("data", resultData);

        try {
            // Rewrites param's "employees" as a List<Long>, which combinResult needs because it
            // casts to Long and looks rows up by Long keys.
            validateParam(param, result); //校验参数
            Object isSucc = result.get("success");
            if (isSucc != null && !(Boolean) isSucc) {
                return result;
            }

            //1. 查询 薪酬档案
            Map<String, Object> salaryFileResult = querySalaryFileBoByEmp(param);
            if (!adjustResult(result, salaryFileResult)) {
                return result;
            }
            // Must come before the next query, since combinResult reads the select list that
            // querySalaryFileBoByEmp just wrote into param.
            combinResult(result, param, salaryFileResult, "salaryFile", "hsas_salaryfile");

            //2. 查询 定调薪档案
            Map<String, Object> adjFileResult = queryAdjFileBoByEmp(param);
            if (!adjustResult(result, adjFileResult)) {
                return result;
            }
            combinResult(result, param, adjFileResult, "adjFile", "hcdm_adjfileinfo");

            //3. 查询 个税档案
            Map<String, Object> taxFileResult = queryTaxFileBoByEmp(param);
            if (!adjustResult(result, taxFileResult)) {
                return result;
            }
            combinResult(result, param, taxFileResult, "taxFile", "itc_taxfile");

            //4. 查询 社保档案
            Map<String, Object> sinsurFileResult = querySinsurFileBoByEmp(param);
            if (!adjustResult(result, sinsurFileResult)) {
                return result;
            }
            combinResult(result, param, sinsurFileResult, "sinsurFile", "hcsi_sinsurfile");

            //5. 生成最终结果数据
            resultFile.addAll(resultFileMapTemp.values());

            resultData.remove("fileMapTemp");
        } catch (Exception ex) {
            LOG.error("FileQueryServiceHelper...queryFile.error：", ex);
            String errorMsg = ex.getMessage();
            // A message of 100 characters or more is cut, so a 150-character message becomes its
            // first 100 characters plus "...".
            if (errorMsg != null && errorMsg.length() >= 100) {
                errorMsg = errorMsg.substring(0, 100) + "...";
            }
            result.put("message", errorMsg);
            result.put("success", Boolean.FALSE);
            resultData.remove("fileMapTemp");
        }

        return result;
    }

    /**
     * 校验查询参数
     */
    private static void validateParam(Map<String, Object> param, Map<String, Object> result) {
        // A missing key, a value that is not a List, or an empty list all fail validation without
        // any query being run.
        if ((param.get("employees") instanceof List) && ((List<?>) param.get("employees")).size() != 0) {
            try {
                //人员Id统一转换成数值类型
                List<?> employees = (List<?>) param.get("employees");
                List<Long> employeesNew = new ArrayList<>(10);
                for (Object empId : employees) {
                    // Going through String.valueOf accepts Integer, Long or numeric strings, so
                    // Integer 5 becomes "5" and then 5L; a null element becomes "null" and fails
                    // to parse, which leads to the failure branch.
                    employeesNew.add(Long.parseLong(String.valueOf(empId)));
                }
                param.put("employees", employeesNew);
            } catch (Exception ex) {
                LOG.error("FileQueryServiceHelper...validateParam.error：", ex);
                result.put("success", Boolean.FALSE);
                result.put("message", ResManager.loadKDString("参数错误。", "FileQueryServiceHelper_1",
                        "swc-hsbs-business", new Object[0]));
            }
        } else {
            result.put("success", Boolean.FALSE);
            result.put("message", ResManager.loadKDString("参数错误。", "FileQueryServiceHelper_1",
                    "swc-hsbs-business", new Object[0]));
        }
    }

    /**
     * 对查询结果的异常进行处理
     */
    private static boolean adjustResult(Map<String, Object> result, Map<String, Object> fileResult) {
        // Unboxing a missing "success" flag throws here, and the caller's catch then turns that
        // into a failure result.
        if (!(Boolean) fileResult.get("success")) {
            result.put("success", Boolean.FALSE);
            result.put("message", String.valueOf(fileResult.get("message")));
            LOG.error("FileQueryServiceHelper...queryFile.error：", result.get("message"));
            Map<String, Object> resultData = (Map<String, Object>) result.get("data");
            resultData.remove("fileMapTemp");
            return false;
        }
        return true;
    }

    /**
     * 合并结果
     * 
     * @param result 最终结果
     * @param param 输入参数
     * @param fileResult 此次查询结果
     * @param fileType 档案类型，定义到固定的Key值
     * @param entityNum 查询实体的标识
     */
    private static void combinResult(Map<String, Object> result, Map<String, Object> param, Map<String, Object> fileResult,
            String fileType, String entityNum) {

        Map<String, Object> data = (Map<String, Object>) result.get("data");

        Map<String, Object> resultProp = (Map<String, Object>) data.get("prop");
        Map<String, Object> entityName = (Map<String, Object>) data.get("entityName");

        //1. prop：档案字段
        String selectProperties = String.valueOf(param.get("selectProperties"));
        // Strips spaces and the ".id", ".number" and ".name" suffixes to get plain field keys, so
        // "number, org.name, payrollgroup.name, modifier.name" gives [number, org, payrollgroup,
        // modifier].
        List<String> props = Arrays.asList(selectProperties.replace(" ", "").replace(".id", "").replace(".number", "")
                .replace(".name", "").split(","));

        //2. 取实体名称、字段名称
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNum);

        entityName.put(fileType, mainEntityType.getDisplayName().getLocaleValue());

        Map<String, IDataEntityProperty> fieldProps = mainEntityType.getFields();

        Map<String, Object> propNameMap = new LinkedHashMap<>(16);

        for (Map.Entry<String, IDataEntityProperty> prop : fieldProps.entrySet()) {

            String pkey = prop.getKey(); //字段编码
            IDataEntityProperty propval = prop.getValue();
            String propName = propval.getDisplayName().getLocaleValue();

            // Only entity fields named in the select list keep a display name under this archive
            // type.
            if (props.contains(pkey)) {
                propNameMap.put(pkey, propName);
            }
        }
        resultProp.put(fileType, propNameMap);

        //3. 档案集合：
        List<Long> employees = (List<Long>) param.get("employees");
        List<Map<String, Object>> fileDatas = (List<Map<String, Object>>) fileResult.get("data");

        //3.1   档案集合：转换成 key是人员Id，value是档案数据的Map
        Map<Long, List<Map<String, Object>>> fileDataMap = fileDatas.stream().collect(Collectors.groupingBy(dy -> (Long) dy.get("employee_id")));

        //3.2   档案集合：取档案数据的临时集合:（key是人员Id，value是档案数据的Map），tmp里边装的是最终结果
        Map<Long, Map<String, Object>> resultFileMapTemp = (Map<Long, Map<String, Object>>) data.get("fileMapTemp");

        //3.3   档案集合：定义临时变量
        Map<String, Object> empFile = null;
        List<Map<String, Object>> empFileData = null;

        //3.4   档案集合：遍历所有人员：（档案数据的临时集合中没有，就 new 一个）
        for (Long empId : employees) {

            // The first archive type creates the employee's entry, and later types add their own
            // key to that same map.
            empFile = resultFileMapTemp.get(empId);
            if (empFile == null) {
                empFile = new LinkedHashMap<>();
                empFile.put("employee_id", empId);
                resultFileMapTemp.put(empId, empFile);
            }

            // An employee with no rows for this type still gets the fileType key, with a null
            // value.
            empFileData = fileDataMap.get(empId); //按人员Id取档案对象的值

            if (empFileData != null && empFileData.size() >= 1) {

                for (Map<String, Object> dataTmp : empFileData) { //转换最后修改人的名称，系统生成的档案明细数据：最后修改人：显示为administrator的时候，要清空为空
                    // Removed before de-duplication so the id does not enter the comparison key;
                    // the parent entry already carries it. This changes the service's row maps in
                    // place.
                    dataTmp.remove("employee_id");

                    // Rows whose modifier name is "administrator" have it set to null.
                    if ("administrator".equals(String.valueOf(dataTmp.get("modifier_name")))) {
                        dataTmp.put("modifier_name", null);
                    }
                }

                empFileData = distinctFileData(empFileData); //去掉重复的档案数据
            }

            empFile.put(fileType, empFileData);
        }

    }

    /**
     * 去掉重复的档案信息
     */
    private static List<Map<String, Object>> distinctFileData(List<Map<String, Object>> empFileData) {

        List<Map<String, Object>> afterData = new ArrayList<>(10);
        List<String> propKeys = new ArrayList<>(10);
        // The key set comes from the first row, so the caller must pass a non-empty list, which it
        // checks with size() >= 1.
        propKeys.addAll(empFileData.get(0).keySet());

        Set<String> values = new HashSet<>(16);

        for (Map<String, Object> fileData : empFileData) { //历史数据的值按照字段取出来拼接，拼接的结果判重

            StringBuilder sb = new StringBuilder();
            for (String pkey : propKeys) {
                // Values are joined in that key order, and nulls append as "null"; for example the
                // values "F1", "HQ" and null give the key "F1HQnull".
                sb.append(fileData.get(pkey));
            }
            // Set.add returns false for a key already seen, so the first occurrence is kept and
            // the original row order is preserved.
            if (values.add(sb.toString())) { //相同的去掉
                afterData.add(fileData);
            }
        }

        return afterData;
    }

    /**
     * 查询 薪酬档案
     */
    private static Map<String, Object> querySalaryFileBoByEmp(Map<String, Object> param) {

        // Overwrites any select list the caller supplied; combinResult reads this value back from
        // param.
        param.put("selectProperties",
            "number, org.name, payrollgroup.name, modifier.name");

        Object status = param.get("status");
        // Defaults only when "status" is absent, so once the first query sets it, the later
        // queries reuse the same list.
        if (status == null) {
            param.put("status", Arrays.asList("A", "B", "C"));
        }

        //调用 薪酬的档案服务 (仅供查询)
        Map<String, Object> result = (Map<String, Object>) SWCMServiceUtils.invokeSWCService(
            "hsas", "ISalaryFileService", "querySalaryFileBoByEmp", new Object[] { param });
        // combinResult expects the reply to hold a "success" flag, a "message" and a "data" list
        // of row maps, each with a Long "employee_id".
        return result;
    }

    /**
     * 查询 定调薪档案
     */
    private static Map<String, Object> queryAdjFileBoByEmp(Map<String, Object> param) {

        param.put("selectProperties",
            "number, org.name, stdscm.name, modifier.name");

        Object status = param.get("status");
        if (status == null) {
            param.put("status", Arrays.asList("A", "B", "C"));
        }

        //调用 定调薪的档案服务 (仅供查询)
        Map<String, Object> result = (Map<String, Object>) SWCMServiceUtils.invokeSWCService(
            "hcdm", "IAdjFileInfoService", "queryAdjFileBoByEmp", new Object[] { param });
        return result;
    }

    /**
     * 查询 个税档案
     */
    private static Map<String, Object> queryTaxFileBoByEmp(Map<String, Object> param) {

        param.put("selectProperties",
            "number, org.name, taxunit.name, modifier.name");

        Object status = param.get("status");
        if (status == null) {
            param.put("status", Arrays.asList("A", "B", "C"));
        }

        //调用 个税的档案服务 (仅供查询)
        Map<String, Object> result = (Map<String, Object>) SWCMServiceUtils.invokeSITService(
            "itc", "itcTaxFileApiService", "queryTaxFileBoByEmp", new Object[] { param });
        return result;
    }

    /**
     * 查询 社保档案
     */
    private static Map<String, Object> querySinsurFileBoByEmp(Map<String, Object> param) {

        param.put("selectProperties",
            "number, org.name, welfarepayer.name, welfarepayertheory.name, modifier.name");

        Object status = param.get("status");
        if (status == null) {
            param.put("status", Arrays.asList("A", "B", "C"));
        }

        //调用 社保的档案服务 (仅供查询)
        Map<String, Object> result = (Map<String, Object>) SWCMServiceUtils.invokeSITService(
            "hcsi", "ISinsurFileService", "querySinsurFileBoByEmp", new Object[] { param });
        return result;
    }

}
