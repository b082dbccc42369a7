/*
 * Loads the salary item records whose number is in the given set, reading only id, number, status,
 * enable, taxtag and calblock for each match.
 */
package kd.swc.hsbs.business.salaryitem;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class SalaryItemHelper {

    public DynamicObject[] getSalaryItemData(Set<String> numbers){
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
        QFilter filter = new QFilter("number", "in", numbers);
        return helper.query("id,number,status,enable,taxtag,calblock",new QFilter[]{filter});
    }
}
