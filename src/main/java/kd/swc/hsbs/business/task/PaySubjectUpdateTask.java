/*
 * One-run task that rebuilds the legal-entity usage records the hbss service keeps for pay
 * subjects. It first sends "delete" for current-version pay subjects in status A or B that have a
 * legal entity. Next it deletes usage rows with opitemid 0. Finally it compares the remaining
 * usage rows with historical pay subjects whose datastatus is "1": mismatched ones get "delete",
 * the rest get "audit". Each change goes through invokeBizService to IHBSSService.relLawEntity
 * with the entity name, the action and pay subject objects. Any exception is logged and swallowed,
 * which skips disableTask and leaves the schedule active.
 */
package kd.swc.hsbs.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * 薪酬科目法律实体更新
 */
public class PaySubjectUpdateTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(PaySubjectUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long startTime = System.currentTimeMillis();
        try{
            updatePaySubjectLaw();
            disableTask();
        }catch(Exception e){
            LOG.error("PaySubjectUpdateTask execute error:",e);
        }
        // Elapsed time is logged whether the update succeeded or failed.
        LOG.info("PaySubjectUpdateTask total use time:{}",(System.currentTimeMillis() - startTime));
    }

    private void updatePaySubjectLaw() {
        LOG.info("start to deal PaySubject");
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_paysubject");
        QFilter statusTempFilter = new QFilter("status", QCP.in, Arrays.asList("A", "B"));
        statusTempFilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        // Excludes pay subjects with no legal entity (id 0).
        statusTempFilter.and(new QFilter("lawentity", QCP.not_equals, 0L));
        DynamicObject[] query = helper.query("lawentity,boid,bsed,bsled", new QFilter[]{statusTempFilter});
        if (query != null && query.length > 0){
            SWCMServiceUtils.invokeBizService("hrmp", "hbss", "IHBSSService", "relLawEntity",
                    new Object[]{"hsbs_paysubject", "delete", query});
        }

        // The order matters: current-version links are removed first, then orphan usage rows, and
        // only then are historical versions reconciled.
        deleteErrorData();
        dealEffectingData();
    }

    /**
     * Usage rows with opitemid 0 have no pay subject to load, so each one gets an empty pay
     * subject carrying only its legal entity, which is enough for the delete call.
     */
    private void deleteErrorData() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hbss_lawentityuse");
        QFilter filter = new QFilter("number", QCP.equals, "hsbs_paysubject");
        filter.and(new QFilter("opitemid", QCP.equals, 0));

        DynamicObject[] query = helper.query("rellawentityid", new QFilter[]{filter});
        List<DynamicObject> list = new ArrayList<>(10);
        SWCDataServiceHelper paySubjectHelper = new SWCDataServiceHelper("hsbs_paysubject");
        if (query != null && query.length > 0) {
            for (DynamicObject law : query) {
                DynamicObject paySubject = paySubjectHelper.generateEmptyDynamicObject();
                // The legal entity is a reference object holding only the id; a rellawentityid of
                // 0 leaves lawentity null.
                paySubject.set("lawentity", getDynamicObjectById("hbss_lawentity", law.getLong("rellawentityid")));
                list.add(paySubject);
            }
            SWCMServiceUtils.invokeBizService("hrmp", "hbss", "IHBSSService", "relLawEntity",
                    new Object[]{"hsbs_paysubject", "delete", list.toArray(new DynamicObject[]{})});
        }
    }

    private void dealEffectingData() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_paysubject");
        // Both filters go in the query array, so rows must be historical versions
        // (iscurrentversion "0") and also have datastatus "1" and a legal entity.
        QFilter hisFilter = new QFilter("iscurrentversion", QCP.equals, "0");
        QFilter filter = new QFilter("datastatus", QCP.equals, "1");
        filter.and(new QFilter("lawentity", QCP.not_equals, 0L));
        DynamicObjectCollection collection = helper.queryOriginalCollection("boid,lawentity.id", new QFilter[]{filter,hisFilter});
        // When a boid appears more than once, the later row's legal entity wins; rows (10,7) then
        // (10,8) give 10→8.
        Map<Long,Long> boIdLawMap = collection.stream().collect(Collectors.toMap(data->data.getLong("boid"),data->data.getLong("lawentity.id"),(o1,o2) ->o2));
        Set<Long> auditIdSet = new HashSet<>(16);
        Set<Long> deleteIdSet = new HashSet<>(16);

        SWCDataServiceHelper lawHelper = new SWCDataServiceHelper("hbss_lawentityuse");
        QFilter lawFilter = new QFilter("number", QCP.equals, "hsbs_paysubject");
        DynamicObject [] query = lawHelper.query("opitemid,rellawentityid",new QFilter[]{lawFilter});
        if (query != null && query.length > 0 ){
            for (DynamicObject law : query){
                Long id = law.getLong("opitemid");
                Long lawId = boIdLawMap.get(id);
                // A usage row whose opitemid maps to the same legal entity goes to the audit set;
                // any other usage row goes to the delete set. With map 10→8, usage (10,8) is
                // audited and usage (10,7) is deleted.
                if (lawId != null && lawId.equals(law.getLong("rellawentityid")) ){
                    auditIdSet.add(id);
                }else{
                    deleteIdSet.add(id);
                }
            }
        }

        // Loads pay subjects whose id matches the delete-set values and unlinks them.
        filter = new QFilter("id", QCP.in, deleteIdSet);
        DynamicObject[] objects = helper.query("lawentity,boid,bsed,bsled", new QFilter[]{filter});
        if (objects != null && objects.length > 0){
            SWCMServiceUtils.invokeBizService("hrmp", "hbss", "IHBSSService", "relLawEntity",
                    new Object[]{"hsbs_paysubject", "delete", objects});
        }

        // keySet is a view of the map, so removeAll also drops those entries from boIdLawMap. For
        // map {10→8, 11→9} and audit set {10}, only 11 remains and is sent for audit.
        Set<Long> boIdSet = boIdLawMap.keySet();
        boIdSet.removeAll(auditIdSet);
        filter = new QFilter("id", QCP.in, boIdSet);
        objects = helper.query("lawentity,boid,bsed,bsled", new QFilter[]{filter});
        if (objects != null && objects.length > 0){
            SWCMServiceUtils.invokeBizService("hrmp", "hbss", "IHBSSService", "relLawEntity",
                    new Object[]{"hsbs_paysubject", "audit", objects});
        }
    }

    /**
     * Builds a bare reference object with only its id set; it returns null for a null or 0 id.
     */
    private DynamicObject getDynamicObjectById(String entityName, Long id) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        return id != null &&  id != 0L ?  new DynamicObject(dataEntityType,id) : null;
    }

    /**
     * Uses the inherited taskId to find this task and disable both its job and its schedule, so it
     * does not run again.
     */
    private void disableTask() {
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
