/*
 * Checks the group service's submit range rules. A value or date passes when it lies within the
 * bounds, ends included, and a null bound leaves that side open. A minimum or start above its
 * maximum or end fails.
 */
package kd.swc.hsbs.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class BizItemGroupServiceTest {

    private final BizItemGroupService service = new BizItemGroupService();

    @Test
    void checkSubmitValueRange() {
        // 11 is above the maximum 10.
        assertFalse(service.checkSubmitValueRange(BigDecimal.ONE, BigDecimal.TEN, new BigDecimal(11)));
        assertTrue(service.checkSubmitValueRange(null, BigDecimal.TEN, new BigDecimal(5)));
        // With no maximum, 0 still fails against the minimum 1.
        assertFalse(service.checkSubmitValueRange(BigDecimal.ONE, null, BigDecimal.ZERO));
        // The maximum itself passes.
        assertTrue(service.checkSubmitValueRange(BigDecimal.ONE, BigDecimal.TEN, BigDecimal.TEN));
    }

    @Test
    void checkSubmitDateRange() {
        Date first = new Date(1000L);
        Date last = new Date(10000L);
        assertFalse(service.checkSubmitDateRange(first, last, new Date(11000L)));
        assertTrue(service.checkSubmitDateRange(null, last, new Date(5000L)));
        assertFalse(service.checkSubmitDateRange(first, null, new Date(500L)));
        assertTrue(service.checkSubmitDateRange(first, last, last));
    }

    @Test
    void checkSubmitBounds() {
        assertFalse(service.checkSubmitMaxAndMinVal(BigDecimal.TEN, BigDecimal.ONE));
        // A missing maximum cannot be exceeded by the minimum, so the check passes.
        assertTrue(service.checkSubmitMaxAndMinVal(null, BigDecimal.ONE));
        assertFalse(service.checkSubmitStartAndEndDate(new Date(2000L), new Date(1000L)));
        assertTrue(service.checkSubmitStartAndEndDate(new Date(1000L), null));
    }
}
