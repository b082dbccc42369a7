/*
 * Boolean validators for business item combinations, with no state, where true means the check
 * passed. A null submitted value passes, and so does a range with neither bound. A one-sided range
 * checks only that side, and every bound is inclusive.
 */
package kd.swc.hsbs.service;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 业务项组合校验逻辑
 */
public class BizItemGroupService {

    /**
     * 提交值范围最大值和最小值校验
     */
    public boolean checkSubmitMaxAndMinVal(BigDecimal minVal, BigDecimal maxVal){

        // With either bound missing there is no order to check; equal values pass, e.g. min 5 and
        // max 5 returns true.
        if (minVal == null || maxVal == null) {
            return true;
        }

        //最大值不能小于最小值
        if (maxVal.compareTo(minVal) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 提交值范围校验，是否在业务项定义的值域范围内
     */
    public boolean checkSubmitValueRange(BigDecimal bizItemMinVal, BigDecimal bizItemMaxVal,
        BigDecimal submitVal) {

        if (submitVal == null) {
            return true;
        }

        //业务项定义的值域范围为空，可以提交任意值
        if (bizItemMinVal == null && bizItemMaxVal == null) {
            return true;
        }

        //业务项定义的值域范围，只有最大值，判断提交值是否小于业务项定义的最大值
        if (bizItemMinVal == null && bizItemMaxVal != null) {

            // Only a maximum is set, so any value up to and including it passes, e.g. max 100
            // accepts 100 and rejects 100.01.
            if (bizItemMaxVal.compareTo(submitVal) >= 0) {
                return true;
            }
            return false;
        }

        //业务项定义的值域范围，只有最小值，判断提交值是否大于业务项定义的最小值
        if (bizItemMinVal != null && bizItemMaxVal == null) {

            if (submitVal.compareTo(bizItemMinVal) >= 0) {
                return true;
            }
            return false;
        }

        //判断提交值是否在业务项定义的值域范围内，大于等于最小值，小于等于最大值
        if (bizItemMaxVal.compareTo(submitVal) >= 0 && submitVal.compareTo(bizItemMinVal) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 提交日期范围校验，是否在业务项定义的日期范围内
     */
    public boolean checkSubmitDateRange(Date startDate, Date endDate, Date submitDate) {

        if (submitDate == null) {
            return true;
        }

        //业务项定义的日期范围为空，可以提交任意值
        if (startDate == null && endDate == null) {
            return true;
        }

        //业务项定义的日期范围，只有开始日期，判断提交值是否大于业务项定义的开始日期
        if (startDate != null && endDate == null) {

            if (submitDate.compareTo(startDate) >= 0) {
                return true;
            }
            return false;
        }

        //业务项定义的日期范围，只有结束日期，判断提交值是否小于业务项定义的结束日期
        if (startDate == null && endDate != null) {

            if (endDate.compareTo(submitDate) >= 0) {
                return true;
            }
            return false;
        }

        //判断提交值是否在业务项定义的值域范围内，大于等于开始日期，小于等于结束日期
        if (submitDate.compareTo(startDate) >= 0 && endDate.compareTo(submitDate) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 校验开始日期和结束日期的先后
     */
    public boolean checkSubmitStartAndEndDate(Date startDate, Date endDate){

        // Checks order only when both dates are given; the same instant passes.
        if (startDate != null && endDate != null) {

            //开始日期不能晚于结束日期
            if (endDate.compareTo(startDate) >= 0) {
                return true;
            }
            return false;
        }
        return true;
    }

}
