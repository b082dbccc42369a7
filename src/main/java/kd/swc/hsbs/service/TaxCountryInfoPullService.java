/*
 * Fetches tax country/region data by calling getAppcountryrelInfo on the sitbs ISITBSService
 * through SWCMServiceUtils. getTaxCountryInfo wraps that call and logs any exception.
 */
package kd.swc.hsbs.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 *税务国家/地区同步  通过sit-bs调用服务
 */
public class TaxCountryInfoPullService {
    private static final Log logger = LogFactory.getLog(TaxCountryInfoPullService.class);

    /**
     * 从服务拿数据
     */
    public List<DynamicObject> getTaxCountryInfo() {
        List<DynamicObject> response = null;
        try {
            // If the call throws, response stays null, so callers must check the result for null.
            response = invokeGetDataValue();
        }catch (Exception e) {
            logger.error("TaxCountryInfoPullService invokeGetDataValue fail,",e);
        }
        return response;
    }

    /**
     * 服务调用
     */
    private List<DynamicObject> invokeGetDataValue() {
        return (List<DynamicObject>) SWCMServiceUtils.invokeSITService("sitbs","ISITBSService","getAppcountryrelInfo");
    }
}
