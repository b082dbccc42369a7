// Stand-in for the salary base platform's history base data helper (kd.swc.hsbp); see STANDIN.md section 6.
package kd.swc.hsbp.business.servicehelper;

import kd.bos.entity.EntityMetadataCache;

public class SWCHisBaseDataHelper {

    /** The entity's field keys, comma-joined. */
    public static String getSelectProperties(String entity) {
        return String.join(",", EntityMetadataCache.getDataEntityType(entity).getFields().keySet());
    }
}
