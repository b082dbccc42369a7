// Stand-in for the salary base platform's database utility (kd.swc.hsbp): hands each call on to DB. See STANDIN.md.
package kd.swc.hsbp.common.util;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Forwards each call to DB; the three-argument execute runs DB.update and always returns true.
 */
public final class SWCDbUtil {
    private SWCDbUtil() {
    }

    public static boolean execute(DBRoute route, String sql) {
        return DB.execute(route, sql);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        DB.update(route, sql, params);
        return true;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return DB.executeBatch(route, sql, params);
    }

    public static int update(DBRoute route, String sql, Object... params) {
        return DB.update(route, sql, params);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return DB.queryDataSet(algoKey, route, sql);
    }
}
