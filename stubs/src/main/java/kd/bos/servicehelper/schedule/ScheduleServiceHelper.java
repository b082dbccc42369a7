// Stand-in for the Cosmic platform's schedule service helper (kd.bos): reads sch_task records. See STANDIN.md.
package kd.bos.servicehelper.schedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public final class ScheduleServiceHelper {
    private ScheduleServiceHelper() {
    }

    /** The sch_task record with that key (its job and schedule), or null when there is none. */
    public static TaskInfo queryTask(String taskId) {
        DynamicObject task = new SWCDataServiceHelper("sch_task").queryOne("id,job,schedule",
                new QFilter[]{new QFilter("id", "=", Long.valueOf(taskId))});
        return task == null ? null
                : new TaskInfo(task.getString("job.id"), task.getString("schedule.id"));
    }
}
