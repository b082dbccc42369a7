/*
 * Reads salary item groups from hsbs_bizitemgroup, marks groups as audited, and fetches a group's
 * style settings. Each method creates its own data service helper for that entity and runs one
 * query. getBizItemGroupData flattens each group's entry rows, and the currency list of each item,
 * into nested lists of plain maps so callers never handle ORM objects.
 */
package kd.swc.hsbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class BizItemGroupServiceHelper {

    /** 根据薪酬项目组id获取薪酬项目组相关信息*/
    public Map<String, Object> getBizItemGroupData(List<Long> list) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        // Only groups whose ids are in the list and that are both enabled ("1") and in status "C"
        // come back. Ids that fail either condition are dropped without being reported.
        QFilter filter = new QFilter("id", "in", list);
        filter.and("enable", "=", "1");
        filter.and("status", "=", "C");
        // Every field read from the group and entry rows below appears in this select list, so a
        // new key added to the maps needs its field added here too.
        String selectField = "id, name, entryentity.bizitem,entryentity.bizitem.id, entryentity.bizitem.currency, entryentity.bizitem.minvalue, entryentity.bizitem.maxvalue, entryentity.bizitem.lastdate, entryentity.bizitem.earliestdate,entryentity.bizitem.datatype.id, entryentity.bizitem.cycle, entryentity.bizitem.enable, entryentity.bizitem.status, entryentity.bizitem.maxinputtime, entryentity.bizitem.multipleinput, entryentity.bizitem.isminvalnull,entryentity.bizitem.ismaxvalnull,entryentity.bizitem.datalength, transalarymode, modeltype";
        DynamicObject[] bizItemGrpColl = helper.query(selectField, new QFilter[] { filter });
        List<Map<String, Object>> bizItemGrpList = new ArrayList<>(10);
        Map<String, Object> bizItemGrpMap = null;
        // 业务经济项目组
        for (DynamicObject bizItemGrp : bizItemGrpColl) {
            bizItemGrpMap = new HashMap<>(3);
            bizItemGrpMap.put("id", bizItemGrp.getLong("id"));
            bizItemGrpMap.put("name", bizItemGrp.getString("name"));
            bizItemGrpMap.put("transalarymode",bizItemGrp.getString("transalarymode"));
            bizItemGrpMap.put("modeltype",bizItemGrp.getString("modeltype"));
            // 业务经济项目组分录
            DynamicObjectCollection entryEntity = bizItemGrp.getDynamicObjectCollection("entryentity");
            List<Map<String, Object>> bizItemList = new ArrayList<>(10);
            Map<String, Object> bizItemMap = null;
            // 业务经济项目
            for (DynamicObject bizItemEntry : entryEntity) {
                bizItemMap = new HashMap<>(12);
                // Item properties are copied under keys without the "bizitem." prefix; for
                // example, bizitem.minvalue becomes "minvalue".
                bizItemMap.put("bizitemid", bizItemEntry.getLong("bizitem.id"));
                bizItemMap.put("minvalue", bizItemEntry.getBigDecimal("bizitem.minvalue"));
                bizItemMap.put("maxvalue", bizItemEntry.getBigDecimal("bizitem.maxvalue"));
                bizItemMap.put("isminvalnull", bizItemEntry.getBoolean("bizitem.isminvalnull"));
                bizItemMap.put("ismaxvalnull", bizItemEntry.getBoolean("bizitem.ismaxvalnull"));
                bizItemMap.put("lastdate", bizItemEntry.getDate("bizitem.lastdate"));
                bizItemMap.put("earliestdate", bizItemEntry.getDate("bizitem.earliestdate"));
                bizItemMap.put("datatypeid", bizItemEntry.getLong("bizitem.datatype.id"));
                bizItemMap.put("datalength", bizItemEntry.getInt("bizitem.datalength"));
                bizItemMap.put("cycle", bizItemEntry.getBoolean("bizitem.cycle"));
                bizItemMap.put("enable", bizItemEntry.getString("bizitem.enable"));
                bizItemMap.put("status", bizItemEntry.getString("bizitem.status"));
                bizItemMap.put("maxinputtime", bizItemEntry.getInt("bizitem.maxinputtime"));
                bizItemMap.put("multipleinput", bizItemEntry.getBoolean("bizitem.multipleinput"));
                // 业务经济项目币别
                DynamicObjectCollection currencys = bizItemEntry.getDynamicObjectCollection("bizitem.currency");
                List<Long> currencyList = new ArrayList<>(currencys.size());
                for (DynamicObject currency : currencys) {
                    currencyList.add(currency.getDynamicObject("fbasedataid").getLong("id"));
                }
                bizItemMap.put("currencyid", currencyList);
                bizItemList.add(bizItemMap);
            }
            bizItemGrpMap.put("bizitem", bizItemList);
            bizItemGrpList.add(bizItemGrpMap);
        }
        // The result always reports success true with a null message, even when no group matched;
        // in that case "result" is an empty list.
        Map<String, Object> result = new HashMap<>(3);
        result.put("success", true);
        result.put("message", null);
        result.put("result", bizItemGrpList);
        return result;
    }

    /**
     * Sets isaudit to "1" on every group whose id is in the list and saves them all in one update
     * call. When nothing matches, it returns before calling update.
     */
    public void updateSuccessAuditDatas(List<Long> ids) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter filter = new QFilter("id", "in", ids);
        DynamicObject[] datas = helper.query("id,isaudit", new QFilter[] { filter });
        if (datas == null || datas.length == 0) {
            return;
        }
        for (DynamicObject dataObj : datas) {
            dataObj.set("isaudit", "1");
        }
        helper.update(datas);
    }

    /**
     * 获取样式设置信息 modeltype：样式模式 currencyfilltype：内置币别设置方式 sysfillcurrency：内置币别
     * 
     * @param bizItemGroupId
     *            薪酬项目组Id
     * @return modeltype：样式模式 currencyfilltype：内置币别设置方式 sysfillcurrency：内置币别
     */
    public DynamicObject getStyleSettingById(Long bizItemGroupId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter filter = new QFilter("id", "=", bizItemGroupId);
        // Unlike getBizItemGroupData, this lookup does not filter on enable or status, and it
        // loads only the three style fields.
        return helper.queryOne("modeltype,currencyfilltype,sysfillcurrency", new QFilter[] { filter });
    }

}
