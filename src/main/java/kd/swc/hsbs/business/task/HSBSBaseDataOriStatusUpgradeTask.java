/*
 * One-shot task that runs the HR base-data original-status upgrade for the "swc" app five times,
 * each with a fixed numeric id. It logs the returned text under labels for change reason, salary
 * item, fetch item group, fetch item and salary adjustment reason. The upgrades run in order and a
 * throw stops the later ones. Afterwards it disables a schedule chosen by a fixed id rather than
 * by this task's own id.
 */
package kd.swc.hsbs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.service.basedata.BaseDataOriStatusUpgradeService;

public class HSBSBaseDataOriStatusUpgradeTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(HSBSBaseDataOriStatusUpgradeTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        BaseDataOriStatusUpgradeService upgradeService=new BaseDataOriStatusUpgradeService();
        String log=upgradeService.upgrade("swc", 1737596722340753408L);
        LOG.info("hbss_oriupcompdata_changereason_initdata:{}",log);
        log=upgradeService.upgrade("swc", 1756648302780265472L);
        LOG.info("hbss_oriupcompdata_salaryitem_initdata:{}",log);
        log=upgradeService.upgrade("swc", 1756754268985205760L);
        LOG.info("hbss_oriupcompdata_fetchitemgroup_initdata:{}",log);
        log=upgradeService.upgrade("swc", 1756759678102250496L);
        LOG.info("hbss_oriupcompdata_fetchitem_initdata:{}",log);
        log=upgradeService.upgrade("swc", 1757380002334288896L);
        LOG.info("hbss_oriupcompdata_salaryadjrsn_initdata:{}",log);
        // Reached only after all five upgrades return.
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        service.disableSchedule("3GPI+NXPQ0DF");
    }
}
