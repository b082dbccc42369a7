/*
 * Fills an empty bizapp on three kinds of records in turn. Trigger collaborations take it from
 * their entity object's bizappid, payroll acts take it from the trigger collaboration in their
 * first entry row, and payroll act templates take it from the payroll act in their first entry
 * row. Each step queries the records still lacking bizapp and collects the ids they reference. It
 * then loads those referenced records in one batch, maps id to app id, sets the value and saves
 * every queried record together.
 */
package kd.swc.hsbs.business.cloudcolla.migrate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class HSBSCloudCollaBizAppUpdateHelper {

    static class Load{
        private static HSBSCloudCollaBizAppUpdateHelper INSTANCE = new HSBSCloudCollaBizAppUpdateHelper();
    }

    public static HSBSCloudCollaBizAppUpdateHelper getInstance(){
        return Load.INSTANCE;
    }

    private HSBSCloudCollaBizAppUpdateHelper(){
    }

    /**
     * Order matters: payroll acts read the bizapp saved by the trigger step, and templates read
     * the one saved by the act step.
     */
    public void execute(){
        triggerCollaUpdate();
        payRollActUpdate();
        payRollActTplUpdate();
    }

    private void triggerCollaUpdate(){
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_triggercolla");
        // Only records that have an entity object but no app yet are picked, so a rerun touches
        // just the records still unfilled.
        QFilter filter = QFilter.isNotNull("entityobject").and(QFilter.emptyOrNotExists("bizapp"));
        DynamicObject[] queryDatas = helper.query("id,entityobject,entityobject.bizappid,bizapp",new QFilter[]{filter});
        if(queryDatas == null || queryDatas.length == 0){
            return;
        }
        Set<String> objectSet = Arrays.stream(queryDatas).map(item -> item.getString("entityobject.id")).collect(Collectors.toSet());
        SWCDataServiceHelper objectOrm = new SWCDataServiceHelper("bos_entityobject");
        DynamicObject[] apps = objectOrm.query("id,number,bizappid", new QFilter[]{new QFilter("id","in",objectSet)});
        if(apps == null || apps.length == 0){
            return;
        }
        // Maps entity object id to its app id; if an id appears twice, the first value is kept
        // instead of toMap throwing IllegalStateException.
        Map<String, String> objectAppMap = Arrays.stream(apps).collect(Collectors.toMap(item -> item.getString("id"), item -> item.getString("bizappid.id"),
                (v1, v2) -> v1));
        for (DynamicObject triggerColla : queryDatas) {
            String entityObjectId = triggerColla.getString("entityobject.id");
            // An entity object not found among the loaded apps gives null from the map, so that
            // record's bizapp is set to null before the save.
            triggerColla.set("bizapp",objectAppMap.get(entityObjectId));
        }
        helper.save(queryDatas);
    }

    private void payRollActUpdate(){
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_payrollact");
        DynamicObject[] queryDatas = helper.query("id,bizapp,triggercolla.bizapp", new QFilter[]{QFilter.emptyOrNotExists("bizapp")});
        if(queryDatas == null || queryDatas.length == 0){
            return;
        }
        // Ids are gathered from every entry row of every act, so that one IN query loads all of
        // the referenced triggers at once.
        Set<Long> triggerIds = new HashSet<>(queryDatas.length);
        for (DynamicObject queryData : queryDatas) {
            DynamicObjectCollection entryEntity = queryData.getDynamicObjectCollection("entryentity");
            if(CollectionUtils.isEmpty(entryEntity)){
                continue;
            }
            Set<Long> tempIds = entryEntity.stream().map(item -> item.getLong("triggercolla.id")).collect(Collectors.toSet());
            triggerIds.addAll(tempIds);
        }
        SWCDataServiceHelper triggerCollaHelper = new SWCDataServiceHelper("hsbs_triggercolla");
        DynamicObject[] triggers = triggerCollaHelper.query("id,number,bizapp",new QFilter[]{new QFilter("id","in",triggerIds)});
        if(triggers == null || triggers.length == 0){
            return;
        }
        // Triggers whose own bizapp is still empty are left out of the map, so acts that point to
        // them get null below.
        Map<Long, String> triggerAppMap = Arrays.stream(triggers).filter(item -> SWCStringUtils.isNotEmpty(item.getString("bizapp.id")))
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getString("bizapp.id"),
                        (v1, v2) -> v1));
        for (DynamicObject queryData : queryDatas) {
            DynamicObjectCollection entryEntity = queryData.getDynamicObjectCollection("entryentity");
            if(CollectionUtils.isEmpty(entryEntity)){
                continue;
            }
            // Only the first entry row decides the app: an act whose rows reference triggers 11
            // and 12 takes the app of trigger 11.
            Long triggerCollaId = entryEntity.get(0).getLong("triggercolla.id");
            // A missing or zero trigger id leaves this act's bizapp as it was, though the act is
            // still saved.
            if(triggerCollaId == null || triggerCollaId == 0L){
                continue;
            }
            queryData.set("bizapp",triggerAppMap.get(triggerCollaId));
        }
        helper.save(queryDatas);


    }

    private void payRollActTplUpdate(){
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_payrollactgtpl");
        DynamicObject[] queryDatas = helper.query("id,bizapp,payrollact.bizapp", new QFilter[]{QFilter.emptyOrNotExists("bizapp")});
        if(queryDatas == null || queryDatas.length == 0){
            return;
        }
        Set<Long> triggerIds = new HashSet<>(queryDatas.length);
        for (DynamicObject queryData : queryDatas) {
            DynamicObjectCollection entryEntity = queryData.getDynamicObjectCollection("entryentity");
            if(CollectionUtils.isEmpty(entryEntity)){
                continue;
            }
            // Zero ids are dropped here, so the IN query holds only real payroll act ids.
            Set<Long> tempIds = entryEntity.stream().filter(item-> item.getLong("payrollact.id") != 0L)
                    .map(item -> item.getLong("payrollact.id")).collect(Collectors.toSet());
            triggerIds.addAll(tempIds);
        }
        SWCDataServiceHelper payRollActHelper = new SWCDataServiceHelper("hsbs_payrollact");
        DynamicObject[] payRollActs = payRollActHelper.query("id,number,bizapp",new QFilter[]{new QFilter("id","in",triggerIds)});
        if(payRollActs == null || payRollActs.length == 0){
            return;
        }
        Map<Long, String> payRollActAppMap = Arrays.stream(payRollActs).filter(item -> SWCStringUtils.isNotEmpty(item.getString("bizapp.id")))
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getString("bizapp.id"),
                        (v1, v2) -> v1));
        for (DynamicObject queryData : queryDatas) {
            DynamicObjectCollection entryEntity = queryData.getDynamicObjectCollection("entryentity");
            if(CollectionUtils.isEmpty(entryEntity)){
                continue;
            }
            // Unlike the act step, there is no zero check here. A zero id can never be a map key,
            // because the query excluded it, so such a template's bizapp is set to null.
            Long payRollActId = entryEntity.get(0).getLong("payrollact.id");
            queryData.set("bizapp",payRollActAppMap.get(payRollActId));
        }
        helper.save(queryDatas);

    }
}
