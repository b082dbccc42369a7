// Stand-in for the Cosmic platform's service factory (kd.bos): gives the platform services, here the schedule manager. See STANDIN.md.
package kd.bos.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static Object getService(Class<?> type) {
        if (type == ScheduleManager.class) {
            return new StoreScheduleManager();
        }
        // Only the schedule manager is served here; any other type throws, whereas the platform's
        // factory also hands out its other services.
        throw new IllegalArgumentException("No service " + type.getName());
    }

    /** Marks the sch_job and sch_schedule records of the store disabled (enable "0"). */
    private static class StoreScheduleManager implements ScheduleManager {
        @Override
        public void disableJob(String jobId) {
            disable("sch_job", jobId);
        }

        @Override
        public void disableSchedule(String scheduleId) {
            disable("sch_schedule", scheduleId);
        }

        private static void disable(String entity, String id) {
            SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
            DynamicObject[] records = helper.query("id,enable", new QFilter[]{new QFilter("id", "=", id)});
            for (DynamicObject record : records) {
                record.set("enable", "0");
            }
            helper.save(records);
        }
    }
}
