package kd.swc.hsbs.business.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Plays the platform for task tests: records in the store, rows in the database, a run as the scheduler starts it. */
public final class TaskRun {
    public static final DBRoute SWC = new DBRoute("swc");

    /** Saves a record with the given key/value pairs ("entry.field" on a new entry row) and returns it with its key. */
    public static DynamicObject save(String entity, Object... kv) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject o = helper.generateEmptyDynamicObject();
        // kv must alternate a String key and its value, so its length is even.
        for (int i = 0; i < kv.length; i += 2) {
            // A key such as "entry.field" adds a new entry row for every pair, so two such pairs
            // make two rows.
            String[] key = ((String) kv[i]).split("\\.");
            (key.length > 1 ? o.getDynamicObjectCollection(key[0]).addNew() : o).set(key[key.length - 1], kv[i + 1]);
        }
        helper.saveOne(o);
        return o;
    }

    public static DynamicObject load(String entity, Object pk) {
        return new SWCDataServiceHelper(entity).queryOne(pk);
    }

    /** Creates an enabled job and schedule and a sch_task of them, runs the task and gives {job, schedule} keys. */
    public static String[] run(AbstractTask task) {
        DynamicObject job = save("sch_job", "enable", "1");
        DynamicObject sch = save("sch_schedule", "enable", "1", "job", job);
        // The task gets the id of the sch_task that links the job and schedule the tests then
        // check as disabled.
        task.setTaskId(save("sch_task", "job", job, "schedule", sch).getString("id"));
        task.execute(RequestContext.get(), new HashMap<>());
        return new String[]{job.getString("id"), sch.getString("id")};
    }

    public static String enable(String entity, Object pk) {
        return load(entity, pk).getString("enable");
    }

    public static void sql(String sql, Object... params) {
        // One parameter set means one execution of the statement.
        DB.executeBatch(SWC, sql, java.util.Collections.singletonList(params));
    }

    /** The rows of a query, each as its values joined by ",". */
    public static List<String> rows(String sql) {
        return DB.query(SWC, sql, null, rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                // Columns count from 1, and a SQL null shows as "null", so a row of 1 and null
                // reads "1,null".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(i > 1 ? "," : "").append(rs.getString(i));
                }
                rows.add(sb.toString());
            }
            return rows;
        });
    }
}
