/*
 * Checks that queryAttIntegMapScmList with a country filter returns only the schemes of that
 * country, here A1 and A3 in save order, each carrying id, number, name, country id and org id.
 * A2, of country 2, is left out.
 */
package kd.swc.hsbs.business.attinteg;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;

class AttIntegMapScmHelperTest {

    @Test
    void schemesOfFilterWithCountryAndOrg() {
        long a1 = save("hsbs_attintegmapscm", "number", "A1", "name", "中国", "country", 1L, "org", 10L).getLong("id");
        save("hsbs_attintegmapscm", "number", "A2", "name", "新加坡", "country", 2L, "org", 20L);
        long a3 = save("hsbs_attintegmapscm", "number", "A3", "name", "集团", "country", 1L, "org", 30L).getLong("id");
        // Each row is turned into an "id|number|name|country|org" string, so one assertion checks
        // row order and all five fields.
        assertEquals(Arrays.asList(a1 + "|A1|中国|1|10", a3 + "|A3|集团|1|30"), AttIntegMapScmHelper
                .queryAttIntegMapScmList(new QFilter("country.id", "=", 1L)).stream()
                .map(r -> r.getLong("id") + "|" + r.getString("number") + "|" + r.getString("name") + "|"
                        + r.getLong("country.id") + "|" + r.getLong("org.id"))
                .collect(Collectors.toList()));
    }
}
