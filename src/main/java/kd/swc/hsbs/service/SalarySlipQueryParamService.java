/*
 * Adds default amount-display settings to stored salary-slip parameter JSON that lacks the
 * showamounttype key. paramUpdate reads the matching rows, rewrites each fdata in memory keyed by
 * fid, then updates the rows one at a time, and closes the DataSet in the finally block.
 */
package kd.swc.hsbs.service;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

import net.sf.json.JSONObject;

/**
 * @Description:工资表新旧参数兼容处理
 */
public class SalarySlipQueryParamService {

    /**
     * 薪酬查询器参数初始化：为缺少 showamounttype 的参数补充默认值
     */
    public static void paramUpdate(){
        // The LIKE filter picks only rows whose fdata text has no showamounttype yet, so running
        // the method again skips rows it already updated.
        String sql = "SELECT fid,fdata FROM t_hsbs_salaryparam where fparamcfgid  = 1824045100716584960 and fdata not like '%showamounttype%'";
        DataSet dataSet=null;
        String data;
        String resultData;
        try {
            dataSet=SWCDbUtil.queryDataSet("querySalarySlipParam", SWCConstants.SWC_ROUETE, sql);
            // Every rewrite is collected before any update runs; because keys are fid, a repeated
            // fid keeps only the last JSON.
            Map<Long, String> resultDataMap = Maps.newHashMapWithExpectedSize(16);
            while(dataSet.hasNext()) {
                Row row = dataSet.next();
                data = row.getString("fdata");
                // Keys already in fdata are kept, but any existing hiddenamount, netsalary or
                // totalsalary value is overwritten.
                JSONObject jsonObject = JSONObject.fromObject(data);
                // 金额相关开关默认关闭
                jsonObject.put("hiddenamount", Boolean.FALSE);
                jsonObject.put("netsalary", Boolean.FALSE);
                jsonObject.put("totalsalary", Boolean.FALSE);
                // Stored as the string "0", not a number; once this key is present, both LIKE
                // filters exclude the row.
                jsonObject.put("showamounttype", "0");
                resultData= jsonObject.toString();
                resultDataMap.put(row.getLong("fid"), resultData);
            }
            // Repeating the not-like condition leaves a row alone if it gained showamounttype
            // after it was read.
            String updateSql = "update t_hsbs_salaryparam set fdata = ? where fparamcfgid  = 1824045100716584960 and fdata not like '%showamounttype%' and fid = ?";
            for (Map.Entry<Long, String> resultDataEntry : resultDataMap.entrySet()) {
                SWCDbUtil.update(SWCConstants.SWC_ROUETE, updateSql, resultDataEntry.getValue(), resultDataEntry.getKey());
            }
        }finally {
            // dataSet is still null if queryDataSet throws, so close is skipped.
            if(dataSet!=null) {
                dataSet.close();
            }
        }
    }
}
