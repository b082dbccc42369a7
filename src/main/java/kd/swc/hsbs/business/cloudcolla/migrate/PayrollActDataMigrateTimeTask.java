/*
 * A scheduled task that runs the SQL migrations, then the bizapp backfill, and then disables its
 * own job and schedule so the scheduler does not fire it again. Because the migration helper
 * catches statement failures, the task reaches disableTask even when a migration step rolled back.
 */
package kd.swc.hsbs.business.cloudcolla.migrate;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 动作数据迁移
 *
 */
public class PayrollActDataMigrateTimeTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(PayrollActDataMigrateTimeTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("PayrollActDataMigrateTimeTask start...");
        // 数据迁移
        PayrollActDataMigrateHelper.dataMigrate();
        HSBSCloudCollaBizAppUpdateHelper.getInstance().execute();
        disableTask();
        log.info("PayrollActDataMigrateTimeTask end...");
    }

    /**
     * Looks up the running task through the taskId inherited from AbstractTask and disables both
     * its job and its schedule.
     */
    private void disableTask() {
        // 使定时任务失效

        ScheduleManager serviceManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        serviceManager.disableJob(taskInfo.getJobId());
        serviceManager.disableSchedule(taskInfo.getScheduleId());
    }

}
