/*
 * Scheduled upgrade job that creates schedule configurations through the shared
 * SchConfigCreateService instance, first for calculation task templates and then for task rules.
 * After both steps it disables the job and schedule this task belongs to.
 */
package kd.swc.hsbs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbs.business.basedata.schedule.SchConfigCreateService;
import kd.swc.hsbs.business.basedata.schedule.impl.CalTaskTplSchConfigImpl;
import kd.swc.hsbs.business.basedata.schedule.impl.TaskRuleSchConfigImpl;

/**
 * 创建调度配置后禁用本任务
 */
public class SchConfigUpgradeTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        SchConfigCreateService instance = SchConfigCreateService.getInstance();
        // The finally block runs the task-rule step even when the template step throws. That
        // exception still propagates afterwards, so disableTask is skipped and the task stays
        // enabled.
        try {
            // 计算任务模板
            instance.doCreate(new CalTaskTplSchConfigImpl());
        } finally {
            // 任务规则
            instance.doCreate(new TaskRuleSchConfigImpl());
        }
        // 禁用任务
        disableTask();
    }

    private void disableTask() {
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        // Looks up this task by taskId to get its job and schedule ids. Both are disabled so the
        // scheduler stops triggering the task.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
