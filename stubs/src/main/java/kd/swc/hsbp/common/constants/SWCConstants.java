// Stand-in for the salary base platform's constants (kd.swc.hsbp): the salary database route.
package kd.swc.hsbp.common.constants;

import kd.bos.db.DBRoute;

public class SWCConstants {

    public static final DBRoute SWC_ROUETE = new DBRoute("swc");
}
