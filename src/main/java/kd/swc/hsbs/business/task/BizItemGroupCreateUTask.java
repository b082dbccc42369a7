/*
 * One-shot scheduled task that seeds two organization-relation tables from t_hsbs_bizitemgroup and
 * then disables its own job and schedule. insertUTable adds a (group id, root org) row to
 * t_hsbs_bizitemgroup_u for groups whose use, create and org ids all equal the root org and whose
 * control strategy is '5'. insertUseregTable copies every group's org columns into
 * t_hsbs_bizitemgroupusereg with fisassign '0'. Both read existing data ids first and skip them,
 * so a rerun adds no rows for groups already present. All access is raw SQL with batch inserts on
 * the SWC route.
 */
package kd.swc.hsbs.business.task;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.common.constants.SWCConstants;

public class BizItemGroupCreateUTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The same root org id is used both to select the groups and as the inserted use org id.
        Long rootOrgId = 100000L;
        // 插入业务数据组内部表
        insertUTable(rootOrgId);

        // 插入业务数据组国家地区的组织关系表
        insertUseregTable();
        // Runs only after both inserts return; if either throws, the job and schedule stay
        // enabled.
        disableTask();
    }

    /**
     * 插入业务数据组国家地区的组织关系表
     */
    private void insertUseregTable() {
        String querySql = "select fid,fuseorgid,fcreateorgid,forgid,fctrlstrategy from t_hsbs_bizitemgroup";
        // Keys each group id to its use, create and admin org ids and its control strategy, read
        // by column position.
        Map<Long, Map<String, Object>> bizItemGroupMap = DB.query(SWCConstants.SWC_ROUETE, querySql, new Object[]{}, new ResultSetHandler<Map<Long, Map<String, Object>>>() {

            @Override
            public Map<Long, Map<String, Object>> handle(ResultSet rs) throws Exception {
                Map<Long, Map<String, Object>> queryMap = new HashMap<>(16);
                while (rs.next()) {
                    long id = rs.getLong(1);
                    long useOrgId = rs.getLong(2);
                    long createOrgId = rs.getLong(3);
                    long orgId = rs.getLong(4);
                    String ctrlStrategy = rs.getString(5);
                    Map<String, Object> dataMap = new HashMap<>(16);
                    dataMap.put("useOrgId", useOrgId);
                    dataMap.put("createOrgId", createOrgId);
                    dataMap.put("orgId", orgId);
                    dataMap.put("ctrlStrategy", ctrlStrategy);
                    queryMap.put(id, dataMap);
                }
                return queryMap;
            }
        });
        // No groups means there is nothing to copy.
        if (bizItemGroupMap == null || bizItemGroupMap.size() == 0){
            return;
        }
        querySql = "select fdataid from t_hsbs_bizitemgroupusereg";
        // Data ids that already have a row in the target table; these are skipped to avoid
        // inserting them twice.
        Set<Long> groupUIdSet = DB.query(SWCConstants.SWC_ROUETE, querySql, new Object[]{}, new ResultSetHandler<Set<Long>>() {

            @Override
            public Set<Long> handle(ResultSet rs) throws Exception {
                Set<Long> idSet = new HashSet<>(16);
                while (rs.next()) {
                    long id = rs.getLong(1);
                    idSet.add(id);
                }
                return idSet;
            }
        });
        if (groupUIdSet == null) {
            groupUIdSet = new HashSet<>(16);
        }
        List<Object[]> saveList = new ArrayList<>(bizItemGroupMap.size());
        for (Map.Entry<Long, Map<String, Object>> entry : bizItemGroupMap.entrySet()) {
            long dataId = entry.getKey();
            if (groupUIdSet.contains(dataId)) {
                continue;
            }
            Map<String, Object> dataMap = entry.getValue();
            if (dataMap == null || dataMap.size() == 0) {
                continue;
            }
            // Element order must match the insert column list: forgid goes into fadminorgid, and
            // fisassign is set to the character '0'.
            Object[] obj = new Object[]{dataId, dataMap.get("useOrgId"), dataMap.get("createOrgId"), dataMap.get("orgId"), dataMap.get("ctrlStrategy"), '0'};
            saveList.add(obj);
        }
        if (saveList.size() == 0) {
            return;
        }
        String insertSql = "insert into t_hsbs_bizitemgroupusereg(fdataid, fuseorgid, fcreateorgid, fadminorgid, fctrlstrategy, fisassign) values(?,?,?,?,?,?)";
        DB.executeBatch(SWCConstants.SWC_ROUETE, insertSql, saveList);
    }

    /**
     * 插入业务数据组内部表
     */
    private void insertUTable(Long rootOrgId) {
        // Selects only groups that use, create and belong to the root org and have control
        // strategy '5'.
        String querySql = "select fid from t_hsbs_bizitemgroup where fuseorgid = " + rootOrgId + " and fcreateorgid = " + rootOrgId
                + " and forgid = " + rootOrgId + " and fctrlstrategy = '5'";
        Set<Long> bizItemGroupIdSet = DB.query(SWCConstants.SWC_ROUETE, querySql, new Object[]{}, new ResultSetHandler<Set<Long>>() {

            @Override
            public Set<Long> handle(ResultSet rs) throws Exception {
                Set<Long> idSet = new HashSet<>(16);
                while (rs.next()){
                    long id = rs.getLong(1);
                    idSet.add(id);
                }
                return idSet;
            }
        });
        if (bizItemGroupIdSet == null || bizItemGroupIdSet.size() == 0){
            return;
        }
        querySql = "select fdataid from t_hsbs_bizitemgroup_u";
        // Existing rows in t_hsbs_bizitemgroup_u, used to skip groups already inserted.
        Set<Long> groupUIdSet = DB.query(SWCConstants.SWC_ROUETE, querySql, new Object[]{}, new ResultSetHandler<Set<Long>>() {

            @Override
            public Set<Long> handle(ResultSet rs) throws Exception {
                Set<Long> idSet = new HashSet<>(16);
                while (rs.next()){
                    long id = rs.getLong(1);
                    idSet.add(id);
                }
                return idSet;
            }
        });
        if (groupUIdSet == null){
            groupUIdSet = new HashSet<>(16);
        }
        List<Object[]> saveList = new ArrayList<>(bizItemGroupIdSet.size());
        for (Long groupId : bizItemGroupIdSet) {
            if(groupUIdSet.contains(groupId)){
                continue;
            }
            Object[] saveObj = new Object[]{groupId, rootOrgId};
            saveList.add(saveObj);
        }
        if (saveList.size() == 0) {
            return;
        }
        String insertSql = "insert into t_hsbs_bizitemgroup_u(fdataid, fuseorgid) values(?,?)";
        DB.executeBatch(SWCConstants.SWC_ROUETE, insertSql, saveList);
    }

    /**
     * Uses the inherited taskId to look up this task and disable both its job and its schedule, so
     * it does not run again.
     */
    private void disableTask() {
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
