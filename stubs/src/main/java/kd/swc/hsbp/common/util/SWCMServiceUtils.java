// Stand-in for the salary base platform's micro-service caller (kd.swc.hsbp): calls other apps' stand-in services by app, service and method; see STANDIN.md section 6.
package kd.swc.hsbp.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.swc.hsbp.common.util.standin.CasAgentPayInfoService;
import kd.swc.hsbp.common.util.standin.FileQueryService;
import kd.swc.hsbp.common.util.standin.HbssLawEntityService;
import kd.swc.hsbp.common.util.standin.SitbsCountryService;

/**
 * Looks services up in a fixed map keyed "appId.service.method" and runs the match with the
 * arguments, or an empty array when they are null, and throws KDBizException when no key matches.
 * The four public entry points differ only in name, and invokeBizService drops its cloudId.
 */
public class SWCMServiceUtils {

    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("cas.agentPayInfoService.getPayer", a -> CasAgentPayInfoService.getPayer());
        SERVICES.put("hbss.IHBSSService.relLawEntity",
                a -> HbssLawEntityService.relLawEntity((String) a[0], (String) a[1], (DynamicObject[]) a[2]));
        SERVICES.put("hsas.ISalaryFileService.querySalaryFileBoByEmp", a -> FileQueryService.query("hsas_salaryfile", a));
        SERVICES.put("hcdm.IAdjFileInfoService.queryAdjFileBoByEmp", a -> FileQueryService.query("hcdm_adjfileinfo", a));
        SERVICES.put("itc.itcTaxFileApiService.queryTaxFileBoByEmp", a -> FileQueryService.query("itc_taxfile", a));
        SERVICES.put("hcsi.ISinsurFileService.querySinsurFileBoByEmp", a -> FileQueryService.query("hcsi_sinsurfile", a));
        SERVICES.put("sitbs.ISITBSService.getAppcountryrelInfo", a -> SitbsCountryService.getAppcountryrelInfo());
    }

    public static Object invokeBizService(String cloudId, String appId, String service, String method, Object... args) {
        return invoke(appId, service, method, args);
    }

    public static Object invokeFIService(String appId, String service, String method, Object... args) {
        return invoke(appId, service, method, args);
    }

    public static Object invokeSITService(String appId, String service, String method, Object... args) {
        return invoke(appId, service, method, args);
    }

    public static Object invokeSWCService(String appId, String service, String method, Object... args) {
        return invoke(appId, service, method, args);
    }

    private static Object invoke(String appId, String service, String method, Object[] args) {
        String key = appId + "." + service + "." + method;
        Function<Object[], Object> target = SERVICES.get(key);
        if (target == null) {
            throw new KDBizException("service not found: " + key);
        }
        return target.apply(args == null ? new Object[0] : args);
    }
}
