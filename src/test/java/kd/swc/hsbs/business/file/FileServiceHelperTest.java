/*
 * Checks FileServiceHelper's preset data for file pages. genSalaryFileRelateSet creates a detail
 * display set, a parameter white list and, for pages with data status, a related panel, and
 * reports the new ids per entity in presetDataMap. genRelatePreDataForButton fills the white list
 * and the app default event for a saved display set. Records saved in one test stay for the next,
 * which is why the class fixes the method order.
 */
package kd.swc.hsbs.business.file;

import static kd.swc.hsbs.business.task.TaskRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

@SuppressWarnings("unchecked")
@TestMethodOrder(MethodOrderer.MethodName.class) // the first display set gets index 1000
class FileServiceHelperTest {

    private static DynamicObject[] find(String entity, String field, Object value) {
        // Returns only the ids of records whose field equals the value. An empty array means no
        // such record exists.
        return new SWCDataServiceHelper(entity).query("id", new QFilter[] {new QFilter(field, "=", value)});
    }

    @Test
    void displaySetWithWhiteListAndRelatedPanel() {
        // a page without metadata fails after its display set is saved: the transaction takes the set back
        Map<String, Object> failed = FileServiceHelper.genSalaryFileRelateSet(
                Collections.singletonMap("pagenumber", "hsas_nosuchpage"));
        // The failure comes back in the result map rather than as an exception, and its message
        // names the missing page.
        assertEquals(Arrays.asList(false, "entity metadata not found: hsas_nosuchpage"),
                Arrays.asList(failed.get("success"), failed.get("message")));
        assertEquals(0, find("hsbs_filedetaildisplayset", "pagenumber", "hsas_nosuchpage").length);
        assertEquals(0, find("hbss_paramwhitelist", "basedata", "hsas_nosuchpage").length);
        assertEquals(0, find("hsbs_relatepanelset", "pageinfo", "hsas_nosuchpage").length);

        // These are the app, the entity object under it and the file business type that the helper
        // reads for hsas_salaryfile.
        save("bos_devportal_bizapp", "id", "app1", "number", "hsas");
        save("bos_entityobject", "id", "hsas_salaryfile", "number", "hsas_salaryfile", "name", "薪资档案", "bizappid", "app1");
        save("hsbs_filebiztype", "id", 1928953284568275968L, "relatepageinfo", "hsas_salaryfile");

        Map<String, Object> result = FileServiceHelper.genSalaryFileRelateSet(
                Collections.singletonMap("pagenumber", "hsas_salaryfile"));
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result.get("message")));
        Map<String, Object> created = (Map<String, Object>) ((Map<String, Object>) result.get("data")).get("presetDataMap");
        // Each of the three entities now has a record for the page, and presetDataMap lists
        // exactly those ids under each entity's key.
        DynamicObject set = find("hsbs_filedetaildisplayset", "pagenumber", "hsas_salaryfile")[0];
        DynamicObject white = find("hbss_paramwhitelist", "basedata", "hsas_salaryfile")[0];
        DynamicObject panel = find("hsbs_relatepanelset", "pageinfo", "hsas_salaryfile")[0];
        assertEquals(Arrays.asList(set.getLong("id")), created.get("hsbs_filedetaildisplayset"));
        assertEquals(Arrays.asList(white.getLong("id")), created.get("hbss_paramwhitelist"));
        assertEquals(Arrays.asList(panel.getLong("id")), created.get("hsbs_relatepanelset"));
        // The flex key is the page number without its underscore followed by flex, so
        // hsas_salaryfile gives hsassalaryfileflex. The flex name is the entity object's name.
        assertEquals(Arrays.asList(1000, "hsassalaryfileflex", "薪资档案"),
                Arrays.asList(set.getInt("index"), set.getString("pageembedflexkey"), set.getString("pageembedflexname")));
        // The white list points at the app of the entity object and at the page, with audit,
        // enable and log entries in that order.
        assertEquals(Arrays.asList("app1", "hsas_salaryfile"),
                Arrays.asList(white.getString("app.id"), white.getString("refbasedata.id")));
        assertEquals(Arrays.asList("audit", "enable", "log"), white.getDynamicObjectCollection("entryentity").stream()
                .map(row -> row.getString("paramtype")).collect(Collectors.toList()));
        // The panel's name is the entity name followed by 历史, and it shares the display set's
        // index 1000.
        assertEquals(Arrays.asList("薪资档案历史", 1010L, 1000),
                Arrays.asList(panel.getString("name"), panel.getLong("entitytype"), panel.getInt("index")));

        // A second call for the same page creates nothing, so presetDataMap is empty.
        result = FileServiceHelper.genSalaryFileRelateSet(Collections.singletonMap("pagenumber", "hsas_salaryfile"));
        assertTrue(((Map<String, Object>) ((Map<String, Object>) result.get("data")).get("presetDataMap")).isEmpty());
        // a page without datastatus gets the next index and no related panel
        FileServiceHelper.genSalaryFileRelateSet(Collections.singletonMap("pagenumber", "hcdm_adjfileinfo"));
        // 1010 is the salary file set's 1000 plus 10.
        assertEquals(1010, find("hsbs_filedetaildisplayset", "pagenumber", "hcdm_adjfileinfo")[0].getInt("index"));
        assertEquals(0, find("hsbs_relatepanelset", "pageinfo", "hcdm_adjfileinfo").length);
    }

    @Test
    void relatePreDataForButton() {
        // An id with no display set throws KDBizException with this message.
        assertEquals("data not exists!", assertThrows(KDBizException.class,
                () -> FileServiceHelper.genRelatePreDataForButton(404L)).getMessage());
        // A display set marked as a self-embedded page gets no white list entry.
        long selfEmbedded = save("hsbs_filedetaildisplayset", "pagenumber", "itc_taxfile", "isselfembedpage", true).getLong("id");
        FileServiceHelper.genRelatePreDataForButton(selfEmbedded);
        assertEquals(0, find("hbss_paramwhitelist", "basedata", "itc_taxfile").length);

        // the page hcsi_sinsurfile of app hcsi is shown in app2, which gets the default event of hcsi
        save("bos_devportal_bizapp", "id", "hcsi1", "number", "hcsi");
        save("bos_devportal_bizapp", "id", "app2", "number", "hsbs");
        save("bos_entityobject", "id", "hcsi_sinsurfile", "number", "hcsi_sinsurfile", "bizappid", "app2");
        save("hrcs_appdefaultevent", "actionapp", "hcsi1", "evententity", "hcsi_sinsurfile");
        long setId = save("hsbs_filedetaildisplayset", "pagenumber", "hcsi_sinsurfile").getLong("id");
        // The display set's page leads to app2 through the entity object's bizappid.
        FileServiceHelper.genRelatePreDataForButton(setId);
        // A default event is now stored for app2 with the same evententity as the hcsi event, and
        // one white list record is made for the page.
        DynamicObject[] events = new SWCDataServiceHelper("hrcs_appdefaultevent").query("id,evententity",
                new QFilter[] {new QFilter("actionapp", "=", "app2")});
        assertEquals("hcsi_sinsurfile", events[0].getString("evententity.id"));
        assertEquals(1, find("hbss_paramwhitelist", "basedata", "hcsi_sinsurfile").length);
    }
}
