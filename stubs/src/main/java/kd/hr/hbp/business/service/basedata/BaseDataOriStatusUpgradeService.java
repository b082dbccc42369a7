// Stand-in for the HR base platform's original-status upgrade (kd.hr.hbp): reports the upgrade config it finds. See STANDIN.md.
package kd.hr.hbp.business.service.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class BaseDataOriStatusUpgradeService {

    /** Reads the hbss_oriupcompdata record with that key and returns a log line of what it found. */
    public String upgrade(String route, long configId) {
        DynamicObject config = new SWCDataServiceHelper("hbss_oriupcompdata").queryOne("id,number,entity",
                new QFilter[]{new QFilter("id", "=", configId)});
        if (config == null) {
            return "route " + route + ": no hbss_oriupcompdata " + configId + ", nothing upgraded";
        }
        return "route " + route + ": hbss_oriupcompdata " + configId + " (" + config.getString("number")
                + ") upgrades the original status of " + config.getString("entity");
    }
}
