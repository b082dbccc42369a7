/*
 * Returns the agent-pay payer ids by calling getPayer on the cas agentPayInfoService through the
 * generic service invoker.
 */
package kd.swc.hsbs.business.agencypay;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * 代发行服务
 *
 */
public class AgencyPayMService {
    private static final Log logger = LogFactory.getLog(AgencyPayMService.class);

    public static List<Long> getAgentPayIdList() {
        try {
            return (List<Long>) SWCMServiceUtils.invokeFIService("cas", "agentPayInfoService", "getPayer",
                    new Object[] {});
        } catch (Exception ex) {
            // Any failure is logged with its message and becomes an empty list, so callers cannot
            // tell an error from an empty result.
            logger.info("getAgentPayIdList error : {}", ex.getMessage());
            return new ArrayList<Long>(10);
        }
    }
}
