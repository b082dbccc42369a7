// Stand-in for the salary base platform's certificate helper (kd.swc.hsbp): clears an app's certificate detail rows. See STANDIN.md.
package kd.swc.hsbp.business.servicehelper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class SWCCertCommonHelper {
    private SWCCertCommonHelper() {
    }

    public static void clearCertDate(String appId) {
        DB.update(new DBRoute("swc"), "DELETE FROM T_HSBS_CERTDETAIL WHERE FAPPID = ?", new Object[]{appId});
    }
}
