/*
 * Queries attendance integration mapping scheme records that match the given filter, loading id,
 * name, number, country id and org id, with no sort order.
 */
package kd.swc.hsbs.business.attinteg;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class AttIntegMapScmHelper {

    public static DynamicObjectCollection queryAttIntegMapScmList(QFilter filter) {

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_attintegmapscm");
        return serviceHelper.queryColl("id, name, number, country.id, org.id", new QFilter[] { filter }, null);

    }
}
