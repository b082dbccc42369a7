// Stand-in for the salary base platform's schedule config constants (kd.swc.hsbp): keys of the preset use objects
// (the entities a schedule plan config serves).
package kd.swc.hsbp.business.schedule;

public class SwcBizSchConfigConstants {

    public static final Long PRE_DATA_CAL_TASK_TPL = 1010L;
    public static final Long PRE_DATA_TASK_RULE = 1020L;
}
