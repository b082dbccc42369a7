/*
 * Saves two sitbs_appcountryrel records, for countries 1 and 7, and checks that
 * TaxCountryInfoPullService.getTaxCountryInfo returns exactly those countries, read through the
 * country.id path.
 */
package kd.swc.hsbs.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class TaxCountryInfoPullServiceTest {

    @Test
    void countriesOfTheTaxApp() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("sitbs_appcountryrel");
        for (long country : new long[] {1L, 7L}) {
            DynamicObject rel = helper.generateEmptyDynamicObject();
            rel.set("country", country);
            helper.saveOne(rel);
        }
        // Sorting first keeps the check independent of the order in which the service returns the
        // records.
        assertEquals(Arrays.asList(1L, 7L), new TaxCountryInfoPullService().getTaxCountryInfo().stream()
                .map(rel -> rel.getLong("country.id")).sorted().collect(Collectors.toList()));
    }
}
