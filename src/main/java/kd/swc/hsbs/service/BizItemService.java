/*
 * Reads business item and business item property records through SWCDataServiceHelper and reshapes
 * them into maps keyed by id. batchGetBizItemPropDataLen and getBizItemPropInfo build and return
 * new maps. The two getBizItemGroup methods instead fill a map the caller passes in, starting from
 * any range already stored there and widening it with enabled combination entries. The private
 * min/max helpers fold values in one at a time and treat null as no value, so any non-null value
 * wins over null.
 */
package kd.swc.hsbs.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 业务项公用服务，包括业务项服务方法
 */
public class BizItemService {

    /**
     * 批量获取业务拓展字段的数据长度,用于业务拓展字段如果是文本类型的业务字段的长度校验
     *
     * @param bizItemPropIdList 业务拓展字段Id列表
     * @return 业务拓展字段Id和数据长度
     */
    public Map<Long, Integer> batchGetBizItemPropDataLen(List<Long> bizItemPropIdList) {
        // Returns an empty map, never null, when nothing matches.
        Map<Long, Integer> propDataLenMap = new HashMap<>(16);

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemprop");
        QFilter filter = new QFilter("id", "in", bizItemPropIdList);
        DynamicObjectCollection propColl = helper
                .queryOriginalCollection("id,datalength", new QFilter[]{filter});
        if (propColl == null || propColl.size() == 0) {
            return propDataLenMap;
        }

        //业务项拓展字段数据长度
        for (DynamicObject proObj : propColl) {

            // The cast expects datalength as an Integer. A null length is skipped, so a missing
            // key means the property was not found or had no length.
            Integer dataLen = (Integer) proObj.get("datalength");
            if (dataLen == null) {
                continue;
            }
            propDataLenMap.put(proObj.getLong("id"), dataLen);
        }

        return propDataLenMap;
    }

    /**
     * 批量获取业务项扩展信息
     *
     * @param bizItemIdList 业务项Id列表
     * @return 业务项Id和扩展字段列表
     */
    public Map<Long, List<Map<String, Object>>> getBizItemPropInfo(List<Long> bizItemIdList) {
        // bizItemIdList must be non-null, because its size is read before the query runs.
        Map<Long, List<Map<String, Object>>> retMap = new HashMap<>(bizItemIdList.size());

        //step1:查询业务项
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitem");
        String field = "bizitempropentry.bizitemprop,"
                + "bizitempropentry.bizitemprop.number,bizitempropentry.bizitemprop.name,"
                + "bizitempropentry.bizitemprop.datatype,bizitempropentry.bizitemprop.datalength,"
                + "bizitempropentry.bizitemprop.scalelimit,bizitempropentry.bizitemprop.minvalue,"
                + "bizitempropentry.bizitemprop.maxvalue,bizitempropentry.bizitemprop.earliestdate,"
                + "bizitempropentry.bizitemprop.lastdate,bizitempropentry.bizitemprop.status,"
                + "bizitempropentry.bizitemprop.enable";
        QFilter filter = new QFilter("id", "in", bizItemIdList);
        // Reads only items flagged isextprop whose classification is not "1"; any other id gets no
        // key in the result.
        filter.and("isextprop", "=", Boolean.TRUE);
        filter.and("classification", "!=", "1");
        DynamicObject[] bizItemArray = helper.query(field, new QFilter[]{filter});
        if (bizItemArray == null || bizItemArray.length == 0) {
            return retMap;
        }

        for (DynamicObject bizItemObj : bizItemArray) {

            //业务项扩展信息
            DynamicObjectCollection entryColl = bizItemObj
                    .getDynamicObjectCollection("bizitempropentry");
            // Items without property entries get no key at all.
            if (SWCObjectUtils.isEmpty(entryColl)) {
                continue;
            }

            //业务项id
            Long bizItemId = bizItemObj.getLong("id");
            List<Map<String, Object>> bizItemPropList = new ArrayList<>(10);
            for (DynamicObject entryObj : entryColl) {

                DynamicObject bizItemPropObj = entryObj.getDynamicObject("bizitemprop");
                if (SWCObjectUtils.isEmpty(bizItemPropObj)) {
                    continue;
                }

                String status = bizItemPropObj.getString("status");
                String enable = bizItemPropObj.getString("enable");

                // A property is kept only when status is "C" and enable is "1"; every other
                // combination is skipped.
                if (!(SWCStringUtils.equals(status, "C")
                        && SWCStringUtils.equals(enable, "1"))) {
                    continue;
                }

                Map<String, Object> bizItemPropMap = new HashMap<>(16);

                //业务项扩展主键，业务字段名称，业务字段类型，业务字段长度等
                Long bizItemPropId = bizItemPropObj.getLong("id");
                String bizItemPropName = bizItemPropObj.getString("name");
                String bizItemPropNumber = bizItemPropObj.getString("number");

                //业务字段基本信息
                bizItemPropMap.put("bizItemPropId", bizItemPropId);
                bizItemPropMap.put("bizItemPropName", bizItemPropName);
                bizItemPropMap.put("bizItemPropNumber", bizItemPropNumber);

                //业务字段类型
                Long dataTypeId = bizItemPropObj.getLong("datatype.id");
                if (dataTypeId.longValue() == 1030L) {
                    //文本
                    bizItemPropMap.put("dataType", "text");
                    //业务字段属性是文本，获取长度
                    bizItemPropMap.put("dataLength", bizItemPropObj.get("datalength"));
                } else if (dataTypeId.longValue() == 1010L) {
                    //数字
                    bizItemPropMap.put("dataType", "decimal");
                    //业务字段属性是数字，获取小数极限，最小值，最大值等
                    bizItemPropMap.put("scaleLimit", bizItemPropObj.get("scalelimit"));
                    bizItemPropMap.put("minValue", bizItemPropObj.get("minvalue"));
                    bizItemPropMap.put("maxValue", bizItemPropObj.get("maxvalue"));
                } else if (dataTypeId.longValue() == 1050L) {
                    //日期
                    bizItemPropMap.put("dataType", "date");
                    //业务字段属性是日期，获取最早日期和最迟日期
                    bizItemPropMap.put("earliestDate", bizItemPropObj.get("earliestdate"));
                    bizItemPropMap.put("lastDate", bizItemPropObj.get("lastdate"));
                }
                bizItemPropList.add(bizItemPropMap);
            }

            // Items whose properties were all filtered out are left out, so every list in the
            // result is non-empty.
            if (bizItemPropList.size() > 0) {
                retMap.put(bizItemId, bizItemPropList);
            }
        }

        return retMap;
    }

    /**
     * Merges the submit date ranges of enabled combinations into bizItemGroupSubmitDateMap for
     * each id, under submitStartDate and submitEndDate. If the query finds nothing, the map is
     * left unchanged. Otherwise every id in the set gets an entry, with null dates when no entry
     * matched it.
     */
    public void getBizItemGroupSubmitDate(Set<Long> bizItemIdSet,
                                          Map<Long, Map<String, Date>> bizItemGroupSubmitDateMap) {

        //step1:根据bizItemIdSet从业务项组合表查询提交日期范围
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter filter = new QFilter("status", "in", "C");
        filter.and("enable", "in", "1");
        // A group matches when it contains any of the ids. Its other entries can belong to other
        // items, so the loop below still compares bizitem.id on each entry.
        filter.and("entryentity.bizitem.id", "in", bizItemIdSet);

        DynamicObject[] submitValDatas = helper.query(
                "entryentity.bizitem,entryentity.bizitem.id,entryentity.submitstartdate,entryentity.submitenddate",
                new QFilter[]{filter});

        if (submitValDatas == null || submitValDatas.length == 0) {
            return;
        }

        //遍历业务项bizItemIdSet，找出每个业务项对应的提交值，多个业务项组合的话，取其中最大范围
        for (Long bizItemId : bizItemIdSet) {

            Map<String, Date> bizItemSubmitValMap = bizItemGroupSubmitDateMap.get(bizItemId);
            if (bizItemSubmitValMap == null) {
                bizItemSubmitValMap = new HashMap<>(3);
            }

            // Dates already in the caller's map are the starting point, so repeated calls can only
            // widen a range.
            Date submitStartDate = bizItemSubmitValMap.get("submitStartDate");
            Date submitEndDate = bizItemSubmitValMap.get("submitEndDate");

            // Every returned group is scanned for each id, so the work grows with ids times groups
            // times entries.
            for (DynamicObject submitValData : submitValDatas) {

                DynamicObjectCollection entryColl = submitValData
                        .getDynamicObjectCollection("entryentity");
                if (entryColl == null || entryColl.size() == 0) {
                    continue;
                }

                for (DynamicObject entryObj : entryColl) {

                    long queryBizItemId = entryObj.getLong("bizitem.id");
                    if (queryBizItemId != bizItemId.longValue()) {
                        continue;
                    }

                    Date queryStartDate = entryObj.getDate("submitstartdate");
                    Date queryEndDate = entryObj.getDate("submitenddate");

                    //提交开始日期范围取最早的，提交结束日期范围取最晚的
                    submitStartDate = getSubmitMinDate(submitStartDate, queryStartDate);
                    submitStartDate = getSubmitMinDate(submitStartDate, queryEndDate);

                    submitEndDate = getSubmitMaxDate(submitEndDate, queryStartDate);
                    submitEndDate = getSubmitMaxDate(submitEndDate, queryEndDate);
                }
            }

            //更新业务项组合的提交范围日期
            bizItemSubmitValMap.put("submitStartDate", submitStartDate);
            bizItemSubmitValMap.put("submitEndDate", submitEndDate);

            // The put is needed because a new inner map was created when the id had none.
            bizItemGroupSubmitDateMap.put(bizItemId, bizItemSubmitValMap);
        }
    }

    /**
     * The same merge as getBizItemGroupSubmitDate, applied to submitminvalue and submitmaxvalue
     * and stored under submitMinValue and submitMaxValue in the caller's map.
     */
    public void getBizItemGroupSubmitVal(Set<Long> bizItemIdSet,
                                         Map<Long, Map<String, BigDecimal>> bizItemGroupSubmitValMap) {

        //step1:根据bizItemIdSet从业务项组合表查询提交值域最大最小
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter filter = new QFilter("status", "in", "C");
        filter.and("enable", "in", "1");
        filter.and("entryentity.bizitem.id", "in", bizItemIdSet);

        DynamicObject[] submitValDatas = helper.query(
                "entryentity.bizitem,entryentity.bizitem.id,entryentity.submitminvalue,entryentity.submitmaxvalue",
                new QFilter[]{filter});

        if (submitValDatas == null || submitValDatas.length == 0) {
            return;
        }

        //遍历业务项bizItemIdSet，找出每个业务项对应的提交值，多个业务项组合的话，取其中最大范围
        for (Long bizItemId : bizItemIdSet) {

            Map<String, BigDecimal> bizItemSubmitValMap = bizItemGroupSubmitValMap.get(bizItemId);
            if (bizItemSubmitValMap == null) {
                bizItemSubmitValMap = new HashMap<>(3);
            }

            // Bounds already stored for the id are kept, so the result never narrows what the
            // caller passed in.
            BigDecimal submitMinVal = bizItemSubmitValMap.get("submitMinValue");
            BigDecimal submitMaxVal = bizItemSubmitValMap.get("submitMaxValue");

            for (DynamicObject submitValData : submitValDatas) {

                DynamicObjectCollection entryColl = submitValData
                        .getDynamicObjectCollection("entryentity");
                if (entryColl == null || entryColl.size() == 0) {
                    continue;
                }

                for (DynamicObject entryObj : entryColl) {

                    long queryBizItemId = entryObj.getLong("bizitem.id");
                    if (queryBizItemId != bizItemId.longValue()) {
                        continue;
                    }

                    BigDecimal queryMinVal = entryObj.getBigDecimal("submitminvalue");
                    BigDecimal queryMaxVal = entryObj.getBigDecimal("submitmaxvalue");

                    //提交最小值取最小的，提交最大值取最大的
                    submitMinVal = getSubmitMinVal(submitMinVal, queryMinVal);
                    submitMinVal = getSubmitMinVal(submitMinVal, queryMaxVal);

                    submitMaxVal = getSubmitMaxVal(submitMaxVal, queryMinVal);
                    submitMaxVal = getSubmitMaxVal(submitMaxVal, queryMaxVal);
                }
            }

            //更新业务项组合的提交值范围
            bizItemSubmitValMap.put("submitMinValue", submitMinVal);
            bizItemSubmitValMap.put("submitMaxValue", submitMaxVal);

            // Ids that matched no entry are still stored, with both values null.
            bizItemGroupSubmitValMap.put(bizItemId, bizItemSubmitValMap);
        }
    }

    /**
     * Null-tolerant maximum: returns the later date, or whichever one is non-null, or null when
     * both are null. On a tie it keeps submitEndDate.
     */
    private Date getSubmitMaxDate(Date submitEndDate, Date queryDate) {

        if (submitEndDate == null && queryDate == null) {
            return submitEndDate;
        }

        if (submitEndDate != null && queryDate == null) {
            return submitEndDate;
        }

        if (submitEndDate == null && queryDate != null) {
            return queryDate;
        }

        //取较晚者
        if (queryDate.compareTo(submitEndDate) > 0) {
            return queryDate;
        }
        return submitEndDate;
    }

    /**
     * Mirror of getSubmitMaxDate that returns the earlier date, with the same null rules; on a tie
     * it keeps submitStartDate.
     */
    private Date getSubmitMinDate(Date submitStartDate, Date queryDate) {

        if (submitStartDate == null && queryDate == null) {
            return submitStartDate;
        }

        if (submitStartDate != null && queryDate == null) {
            return submitStartDate;
        }

        if (submitStartDate == null && queryDate != null) {
            return queryDate;
        }

        //取较早者
        if (queryDate.compareTo(submitStartDate) < 0) {
            return queryDate;
        }
        return submitStartDate;
    }

    /**
     * Same null rules as the date helpers. Because compareTo ignores scale, 5.0 against 5.00 keeps
     * submitMaxVal.
     */
    private BigDecimal getSubmitMaxVal(BigDecimal submitMaxVal, BigDecimal queryVal) {

        if (submitMaxVal == null && queryVal == null) {
            return submitMaxVal;
        }

        if (submitMaxVal != null && queryVal == null) {
            return submitMaxVal;
        }

        if (submitMaxVal == null && queryVal != null) {
            return queryVal;
        }

        if (queryVal.compareTo(submitMaxVal) > 0) {
            return queryVal;
        }
        return submitMaxVal;
    }

    /**
     * Returns the smaller value, the non-null one, or null when both are null.
     */
    private BigDecimal getSubmitMinVal(BigDecimal submitMinVal, BigDecimal queryVal) {

        if (submitMinVal == null && queryVal == null) {
            return submitMinVal;
        }

        if (submitMinVal != null && queryVal == null) {
            return submitMinVal;
        }

        if (submitMinVal == null && queryVal != null) {
            return queryVal;
        }

        //取较小者
        if (queryVal.compareTo(submitMinVal) < 0) {
            return queryVal;
        }
        return submitMinVal;
    }

}
