// Stand-in for the sitbs app's ISITBSService.getAppcountryrelInfo (not the platform): the app-country relations in the store.
package kd.swc.hsbp.common.util.standin;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class SitbsCountryService {

    public static List<DynamicObject> getAppcountryrelInfo() {
        return Arrays.asList(new SWCDataServiceHelper("sitbs_appcountryrel").query("id,country",
                new QFilter[] {new QFilter("1", "=", 1)}));
    }
}
