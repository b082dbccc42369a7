// Stand-in for the Cosmic platform's scheduled task (kd.bos): the scheduler sets taskId, then calls execute. See STANDIN.md.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    /** Key of the sch_task record that started this run. */
    protected String taskId;

    /** Called by the scheduler before execute. */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
