// Stand-in for the Cosmic platform's base data service helper (kd.bos): presets use-range rows of controlled base data. See STANDIN.md.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;

public final class BaseDataServiceHelper {
    private BaseDataServiceHelper() {
    }

    /** Inserts the missing (fdataid, fuseorgid) rows of dataOrg into the table's use-range table {@code <table>_u}. */
    public static UpgradeResult presetCtrlOrgUseRangData(String route, String entity, String table,
                                                         Map<Long, Long> dataOrg, boolean isTree) {
        UpgradeResult result = new UpgradeResult();
        try {
            DBRoute dbRoute = new DBRoute(route);
            Set<String> present = DB.query(dbRoute, "select fdataid, fuseorgid from " + table + "_u", null, rs -> {
                Set<String> pairs = new HashSet<>();
                while (rs.next()) {
                    pairs.add(rs.getLong(1) + "/" + rs.getLong(2));
                }
                return pairs;
            });
            List<Object[]> rows = new ArrayList<>();
            for (Map.Entry<Long, Long> e : dataOrg.entrySet()) {
                if (e.getValue() != null && present.add(e.getKey() + "/" + e.getValue())) {
                    rows.add(new Object[]{e.getKey(), e.getValue()});
                }
            }
            if (!rows.isEmpty()) {
                DB.executeBatch(dbRoute, "insert into " + table + "_u (fdataid, fuseorgid) values (?, ?)", rows);
            }
            result.setSuccess(true);
        } catch (RuntimeException e) {
            result.setErrorInfo(e.getMessage());
        }
        return result;
    }
}
