/*
 * Stores a two-level tree of hsbs_struinscategory records and checks
 * StruTagCatServiceHelper.getAllData and getParentId. All five categories come back ordered by
 * number, each with its level and parent id, and a top-level one gives 0 as its parent.
 */
package kd.swc.hsbs.service;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StruTagCatServiceHelperTest {

    @Test
    void categoriesByNumberAndParent() {
        long top = save("hsbs_struinscategory", "number", "02", "name", "社保", "categorylevel", 1).getLong("id");
        long child = save("hsbs_struinscategory", "number", "0101", "name", "养老", "categorylevel", 2, "parent", top)
                .getLong("id");
        save("hsbs_struinscategory", "number", "01", "name", "公积金", "categorylevel", 1);
        save("hsbs_struinscategory", "number", "10", "name", "工伤", "categorylevel", 1);
        // This one sorts last: as text "10" comes before "9" because '1' precedes '9', though 9 is
        // smaller as a number.
        save("hsbs_struinscategory", "number", "9", "name", "生育", "categorylevel", 1);
        // numbers are text: ordered as a database orders a text column
        assertEquals(Arrays.asList("公积金|1|0", "养老|2|" + top, "社保|1|0", "工伤|1|0", "生育|1|0"), StruTagCatServiceHelper.getAllData().stream()
                .map(c -> c.getString("name") + "|" + c.getInt("categorylevel") + "|" + c.getLong("parent"))
                .collect(Collectors.toList()));
        assertEquals(top, StruTagCatServiceHelper.getParentId(child).longValue());
        // A category with no parent set gives 0, not null, or longValue would throw.
        assertEquals(0L, StruTagCatServiceHelper.getParentId(top).longValue());
    }
}
