/*
 * Scheduled task that collects the salary item ids listed in t_hsbs_salaryitem_u with a use org id
 * of 0, maps each item it finds to its creating org, passes that map to
 * BaseDataServiceHelper.presetCtrlOrgUseRangData and then deletes those zero-org rows. execute
 * gathers the ids and calls dealAndSaveData. When there is nothing to do or the preset succeeds,
 * disableTask turns off this task's job and schedule. The task stays scheduled only while the
 * preset fails or throws.
 */
package kd.swc.hsbs.business.salaryitem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCConstants;

/**
 * 功能描述:为未分配使用组织的薪酬项目预设控制组织使用范围数据
 */
public class SalaryItemUpdateOrgTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(SalaryItemUpdateOrgTask.class);
    /**
     * Rows with fuseorgid 0 are the items still lacking a use org, and the cleanup delete in
     * dealAndSaveData uses the same condition.
     */
    private static final String SQL = "select fdataid from t_hsbs_salaryitem_u where fuseorgid = 0";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        DataSet dataSet = DB.queryDataSet("SalaryItemUpdateOrgTask", SWCConstants.SWC_ROUETE, SQL);
        Set<Long> salaryItemIds = new HashSet<>(16);
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            salaryItemIds.add(row.getLong("fdataid"));
        }
        dataSet.close();
        // With no pending rows the work is done, so the task disables itself rather than running
        // empty on every schedule.
        if (salaryItemIds.isEmpty()){
            logger.info("salaryItemIds is empty");
            disableTask();
            return;
        }
        try {
            UpgradeResult upgradeResult = dealAndSaveData(salaryItemIds);
            // A failed result leaves the task enabled, so a later run retries the same ids.
            if (upgradeResult.isSuccess()) {
                disableTask();
            }
            else {
                logger.info("error upgradeResult is :{}", upgradeResult.getErrorInfo());
            }
        } catch (Exception exception) {
            logger.error("update SalaryItem failed {}",exception.getMessage());
        }
    }

    private UpgradeResult dealAndSaveData(Set<Long> salaryItemIds){
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
        QFilter filter = new QFilter("id", "in", salaryItemIds);
        DynamicObject[] salaryItemArray = helper.query("id,status,createorg",new QFilter[]{filter});
        // A count mismatch means some ids have no salary item record. For example, 5 ids and 4
        // records: the 4 found ids are removed, leaving the 1 missing id for the log. The set is
        // changed in place, and only dataOrgMap, built from the records, is used afterwards.
        if (salaryItemIds.size() != salaryItemArray.length) {
            for (DynamicObject salaryItem : salaryItemArray) {
                salaryItemIds.remove(salaryItem.getLong("id"));
            }
            logger.info("can not find ids : {}", salaryItemIds.toString());
        }
        String entity = "hsbs_salaryitem";
        String tableName = "t_hsbs_salaryitem";
        Map<Long, Long> dataOrgMap = new HashMap<>(16);
        for (DynamicObject salaryItem : salaryItemArray) {
            dataOrgMap.put(salaryItem.getLong("id"), salaryItem.getLong("createorg.id"));
        }
        boolean isTreeType = false;
        UpgradeResult upgradeResult = BaseDataServiceHelper.presetCtrlOrgUseRangData("swc", entity,
                tableName, dataOrgMap, isTreeType);
        if (upgradeResult.isSuccess()) {
            // The zero-org rows are deleted only after a successful preset, so a failure keeps
            // them for the next run.
            String deleteSql = "delete from t_hsbs_salaryitem_u where fuseorgid = 0";
            DB.execute(SWCConstants.SWC_ROUETE, deleteSql);
        }
        return upgradeResult;
    }

    /**
     * Uses taskId inherited from AbstractTask to find this task's entry, then disables both its
     * job and its schedule.
     */
    private void disableTask() {
            ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            service.disableJob(taskInfo.getJobId());
            service.disableSchedule(taskInfo.getScheduleId());
    }
}
