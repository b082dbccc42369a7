// Stand-in for the cas app's agentPayInfoService (not the platform): the payers of the agent pay records in the store.
package kd.swc.hsbp.common.util.standin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class CasAgentPayInfoService {

    public static List<Long> getPayer() {
        return new SWCDataServiceHelper("cas_agentpayinfo")
                .queryOriginalCollection("payer.id", new QFilter[] {QFilter.isNotNull("payer")}).stream()
                .map(row -> row.getLong("payer.id")).filter(id -> id != 0L).distinct().collect(Collectors.toList());
    }
}
