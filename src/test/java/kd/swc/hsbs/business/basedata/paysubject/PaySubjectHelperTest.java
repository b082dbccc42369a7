/*
 * Checks two static helpers of PaySubjectHelper against records kept by SWCDataServiceHelper.
 * getFiReceiveOrgList is checked against the payers of saved cas_agentpayinfo records. isHaveScope
 * and getErrorRowStr are checked on entry rows of a new hsbs_paysubject object that is never
 * saved.
 */
package kd.swc.hsbs.business.basedata.paysubject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class PaySubjectHelperTest {

    @Test
    void agentPayersOfCas() {
        SWCDataServiceHelper agentPay = new SWCDataServiceHelper("cas_agentpayinfo");
        // Payer 11 is saved twice, but both sides go through a HashSet, so only the distinct
        // values 11 and 12 are compared and not how often each comes back.
        for (long payer : new long[] {11L, 12L, 11L}) {
            DynamicObject info = agentPay.generateEmptyDynamicObject();
            info.set("payer", payer);
            agentPay.saveOne(info);
        }
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), new HashSet<>(PaySubjectHelper.getFiReceiveOrgList()));
    }

    @Test
    void scopeOfEntryRowsAndErrorRows() {
        DynamicObject subject = new SWCDataServiceHelper("hsbs_paysubject").generateEmptyDynamicObject();
        DynamicObjectCollection rows = subject.getDynamicObjectCollection("entryentity");
        DynamicObject empty = rows.addNew();
        DynamicObject scoped = rows.addNew();
        scoped.set("applicationscope", "1");
        DynamicObject withCurrency = rows.addNew();
        withCurrency.getDynamicObjectCollection("currencymul").addNew().set("fbasedataid_id", 1L);
        // An entry row with neither applicationscope nor a currencymul row gives false. A row with
        // either one of them gives true.
        assertFalse(PaySubjectHelper.isHaveScope(empty));
        assertTrue(PaySubjectHelper.isHaveScope(scoped));
        assertTrue(PaySubjectHelper.isHaveScope(withCurrency));
        // Row numbers are joined with the full-width comma in the set's iteration order, so 1 and
        // 3 give "1，3". The LinkedHashSet keeps that order fixed.
        assertEquals("1，3", PaySubjectHelper.getErrorRowStr(new LinkedHashSet<>(Arrays.asList(1, 3))));
    }
}
