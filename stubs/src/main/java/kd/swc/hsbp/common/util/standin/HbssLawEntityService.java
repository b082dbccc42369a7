// Stand-in for the hbss app's IHBSSService.relLawEntity (not the platform): keeps the hbss_lawentityuse rows of an entity's items.
package kd.swc.hsbp.common.util.standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class HbssLawEntityService {

    /** "audit" adds a use row (number, opitemid, rellawentityid) per row; "delete" removes the rows of each row's id. */
    public static Object relLawEntity(String entity, String operation, DynamicObject[] rows) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hbss_lawentityuse");
        for (DynamicObject row : rows) {
            long itemId = row.getLong("id");
            long lawId = row.getLong("lawentity");
            QFilter filter = new QFilter("number", "=", entity).and(new QFilter("opitemid", "=", itemId));
            if ("delete".equals(operation)) {
                helper.deleteByFilter(new QFilter[] {filter});
            } else if ("audit".equals(operation)) {
                if (lawId != 0L && !helper.isExists(new QFilter[] {filter.and(new QFilter("rellawentityid", "=", lawId))})) {
                    DynamicObject use = helper.generateEmptyDynamicObject();
                    use.set("number", entity);
                    use.set("opitemid", itemId);
                    use.set("rellawentityid", lawId);
                    helper.saveOne(use);
                }
            } else {
                throw new KDBizException("unknown operation: " + operation);
            }
        }
        return null;
    }
}
