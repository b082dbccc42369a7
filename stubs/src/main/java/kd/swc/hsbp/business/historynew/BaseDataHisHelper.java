// Stand-in for the salary base platform's history model helper (kd.swc.hsbp); see STANDIN.md section 6.
package kd.swc.hsbp.business.historynew;

import kd.bos.orm.query.QFilter;

public class BaseDataHisHelper {

    /** Only the current versions. */
    public static QFilter addHisCurrFilter(QFilter filter) {
        return filter.and("iscurrentversion", "=", Boolean.TRUE);
    }
}
