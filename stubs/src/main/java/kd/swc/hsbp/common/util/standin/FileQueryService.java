// Stand-in for the file query services of hsas, hcdm, itc and hcsi (not the platform): an employee's file records in the store.
package kd.swc.hsbp.common.util.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class FileQueryService {

    /** args[0]: {employees, status, selectProperties}; answers {success, data: rows keyed by field with '.' as '_'}. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> query(String entity, Object[] args) {
        Map<String, Object> param = (Map<String, Object>) args[0];
        String[] props = String.valueOf(param.get("selectProperties")).replace(" ", "").split(",");
        QFilter filter = new QFilter("employee", "in", param.get("employees"))
                .and(new QFilter("status", "in", param.get("status")));
        List<Map<String, Object>> data = new ArrayList<>(10);
        for (DynamicObject row : new SWCDataServiceHelper(entity).queryOriginalCollection(
                String.join(",", props) + ",employee.id", new QFilter[] {filter})) {
            Map<String, Object> file = new LinkedHashMap<>(16);
            for (String prop : props) {
                file.put(prop.replace('.', '_'), row.get(prop));
            }
            file.put("employee_id", row.getLong("employee.id"));
            data.add(file);
        }
        Map<String, Object> result = new LinkedHashMap<>(4);
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
