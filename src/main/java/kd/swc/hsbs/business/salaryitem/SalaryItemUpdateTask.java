/*
 * Scheduled task that reads every salary item flagged as system preset, maps each item id to its
 * creating org id, and passes that map to BaseDataServiceHelper.presetCtrlOrgUseRangData as
 * non-tree data. A successful result disables this task's job and schedule through the taskId
 * inherited from AbstractTask. A failure is only logged, so the task stays scheduled and retries
 * the whole preset set on its next run.
 */
package kd.swc.hsbs.business.salaryitem;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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

/**
 * 功能描述:为系统预设的薪酬项目预设控制组织使用范围数据
 */
public class SalaryItemUpdateTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(SalaryItemUpdateTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
        // Items are selected only by the issyspreset flag, not by the use-org table that
        // SalaryItemUpdateOrgTask reads.
        QFilter filter = new QFilter("issyspreset", "=", "1");
        DynamicObject[] salaryItemArray = helper.query("id,createorg",new QFilter[]{filter});
        String entity = "hsbs_salaryitem";
        String tableName = "t_hsbs_salaryitem";
        Map<Long, Long> dataOrgMap = new HashMap<>(16);
        for (DynamicObject salaryItem : salaryItemArray) {
            dataOrgMap.put(salaryItem.getLong("id"), salaryItem.getLong("createorg.id"));
        }
        boolean isTreeType = false;
        UpgradeResult result = BaseDataServiceHelper.presetCtrlOrgUseRangData("swc", entity,
                tableName, dataOrgMap, isTreeType);
        if (result.isSuccess()) {
            ScheduleManager serviceManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            serviceManager.disableJob(taskInfo.getJobId());
            serviceManager.disableSchedule(taskInfo.getScheduleId());
        }else{
            logger.info("error result is :{}", result.getErrorInfo());
        }
    }
}
