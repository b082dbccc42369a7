// Stand-in for the Cosmic platform's task information (kd.bos): the job and schedule of one sch_task record. See STANDIN.md.
package kd.bos.schedule.api;

public class TaskInfo {
    private final String jobId;
    private final String scheduleId;

    public TaskInfo(String jobId, String scheduleId) {
        this.jobId = jobId;
        this.scheduleId = scheduleId;
    }

    public String getJobId() {
        return jobId;
    }

    public String getScheduleId() {
        return scheduleId;
    }
}
