/*
 * Runs a one-time certificate data job on the scheduler. It clears certificate data for one app id
 * through SWCCertCommonHelper. It then replaces the index on T_HSBS_CERTDETAIL over the swc
 * database route, and finally disables a fixed schedule by its id.
 */
package kd.swc.hsbs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

public class SWCCertUpdateTask extends AbstractTask {

    private static final String DROP_INDEX = "EXEC p_DropIdx 'IDX_HSBS_CERTDETAIL', 'T_HSBS_CERTDETAIL' ";
    /**
     * The KSQL_INDEXES lookup lets a rerun pass when the unique (FPID, FGROUPID) index already
     * exists; creating it fails if stored rows already share such a pair.
     */
    private static final String CREATE_INDEX = "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_TABNAME = 'T_HSBS_CERTDETAIL' AND KSQL_INDNAME = 'IDX_HSBS_CERTDETAIL_PID') CREATE UNIQUE INDEX IDX_HSBS_CERTDETAIL_PID ON T_HSBS_CERTDETAIL ( FPID ,FGROUPID ) ";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 清除数据
        String appId = "/UHMBBGZQ65X";
        SWCCertCommonHelper.clearCertDate(appId);

        // 调整证件索引
        DBRoute dbRoute = new DBRoute("swc");
        // The old index is dropped before the unique one is created; each statement is passed with
        // no parameters.
        SWCDbUtil.execute(dbRoute, DROP_INDEX, null);
        SWCDbUtil.execute(dbRoute, CREATE_INDEX, null);

        // 禁用定时任务
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        service.disableSchedule("38EVA=K2YX=1");
    }

}
