// Stand-in for the Cosmic platform's schedule manager (kd.bos): disables sch_job and sch_schedule records. See STANDIN.md.
package kd.bos.schedule.api;

public interface ScheduleManager {
    void disableJob(String jobId);

    void disableSchedule(String scheduleId);
}
