/*
 * Drives the base-fetch config service against saved items and configs. Items are looked up by
 * config business id, by status and by name. A config's item is filled in from its item name, and
 * new configs repeating an existing country and item are flagged. The current version of a config
 * is fetched by its business id.
 */
package kd.swc.hsbs.business.insurance.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class SInsurBaseFetchCfgServiceTest {

    /**
     * Shared helper for the config entity; every test config is saved through it.
     */
    private static final SWCDataServiceHelper CFG = new SWCDataServiceHelper("hsbs_sinsbsfetchcfg");

    /**
     * Saves a base-fetch item whose number is "N" plus its name and returns the generated id.
     */
    private static long item(String name) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("sitbs_basefetchitem");
        DynamicObject item = helper.generateEmptyDynamicObject();
        item.set("number", "N" + name);
        item.set("name", name);
        helper.saveOne(item);
        return item.getLong("id");
    }

    /**
     * Builds, without saving, an audited ("C") and enabled config; the caller chooses whether it
     * is the current version.
     */
    private static DynamicObject cfg(String name, long country, long item, long boId, boolean current) {
        DynamicObject cfg = CFG.generateEmptyDynamicObject();
        cfg.set("name", name);
        cfg.set("country", country);
        cfg.set("basefetchitem", item);
        cfg.set("boid", boId);
        cfg.set("status", "C");
        cfg.set("enable", "1");
        cfg.set("iscurrentversion", current);
        return cfg;
    }

    @Test
    void itemInfoRepetitionAndCurrentVersions() {
        long itemA = item("基数A");
        long itemB = item("基数B");
        DynamicObject cfg1 = cfg("配置一", 1L, itemA, 0L, true);
        CFG.saveOne(cfg1);
        // The first save yields the id. Setting boid to that id and saving again makes it the
        // business id shared by every version, and the next line adds a non-current version under
        // it.
        long boId = cfg1.getLong("id");
        cfg1.set("boid", boId);
        CFG.saveOne(cfg1);
        CFG.saveOne(cfg("配置一", 1L, itemA, boId, false));

        // Result keys are business ids as strings; each value holds the item's number and id, also
        // as strings.
        Map<String, Map<String, String>> byCfg = SInsurBaseFetchCfgService.getBaseFetchItemInfoByCfg(
                Collections.singletonList(boId), 1);
        assertEquals("N基数A", byCfg.get(boId + "").get("number"));
        assertEquals(String.valueOf(itemA), byCfg.get(boId + "").get("id"));
        // Both items saved above come back when no status filter is given.
        assertEquals(2, SInsurBaseFetchCfgService.getBaseFetchItemInfoByStatus(null, 0).size());
        assertEquals(itemB, SInsurBaseFetchCfgService.getBaseFetchItemInfoByName(Arrays.asList("基数B")).get("基数B", "id"));

        DynamicObject named = cfg("配置二", 1L, 0L, 0L, true);
        named.set("basefetchitemname", "基数B");
        // The name table maps "基数B" to its id, which updateBaseFetchItem writes into the config's
        // basefetchitem field.
        SInsurBaseFetchCfgService.updateBaseFetchItem(Collections.singletonList(named),
                SInsurBaseFetchCfgService.getBaseFetchItemInfoByName(Arrays.asList("基数B")));
        assertEquals(itemB, named.getLong("basefetchitem"));

        // a new config of the same country and item repeats config one; another country does not
        ExtendedDataEntity same = new ExtendedDataEntity(cfg("新配置", 1L, itemA, 0L, true));
        ExtendedDataEntity other = new ExtendedDataEntity(cfg("其他", 2L, itemA, 0L, true));
        Map<ExtendedDataEntity, String> errors = SInsurBaseFetchCfgService.getRepetitiveExtendedDataEntity(
                new ExtendedDataEntity[] {same, other}, "enable");
        assertEquals(Collections.singleton(same), errors.keySet());
        // The message names both the item and the existing config it repeats.
        assertTrue(errors.get(same).contains("基数A") && errors.get(same).contains("配置一"), errors.get(same));

        // The map is keyed by business id, and its value is the current version, whose id equals
        // the business id.
        Map<Long, DynamicObject> current = SInsurBaseFetchCfgService.getModifyNotAllowedCfgData(Arrays.asList(boId));
        assertEquals(boId, current.get(boId).getLong("id"));
    }
}
