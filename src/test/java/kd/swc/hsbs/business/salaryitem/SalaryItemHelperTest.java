/*
 * Checks that salary items are fetched by number, that unknown numbers are skipped and that each
 * result carries its tax tag.
 */
package kd.swc.hsbs.business.salaryitem;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class SalaryItemHelperTest {

    @Test
    void itemsOfNumbers() {
        for (String number : new String[] {"S1", "S2", "S3"}) {
            save("hsbs_salaryitem", "number", number, "enable", "1", "status", "C", "taxtag", 5L);
        }
        // S2 is not asked for and S9 does not exist, so only S1 and S3 return, each with tax tag
        // 5.
        assertEquals(new HashSet<>(Arrays.asList("S1|5", "S3|5")),
                Stream.of(new SalaryItemHelper().getSalaryItemData(new HashSet<>(Arrays.asList("S1", "S3", "S9"))))
                        .map(i -> i.getString("number") + "|" + i.getLong("taxtag.id")).collect(Collectors.toSet()));
    }
}
