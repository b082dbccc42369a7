// Stand-in for the salary base platform's permission helper (kd.swc.hsbp): the current user is an administrator; see STANDIN.md section 6.
package kd.swc.hsbp.business.servicehelper;

import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class SWCPermissionServiceHelper {

    /** An administrator has no data rule on a base data property. */
    public static QFilter getDataRuleForBdProp(String appId, String entity, String prop) {
        return null;
    }

    /** An administrator has no data rule on an entity. */
    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entity, String permItemId) {
        return null;
    }

    /** Base data created by one of the organisations. */
    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean includeOwn) {
        return new QFilter("createorg", QCP.in, orgIds);
    }
}
