/*
 * Checks how HSBSCloudCollaHelper copies the preset flag of a referenced hsbs_triggercolla record
 * onto entry rows of a payroll act form, and checks the default cloud id list. setEntryIsSysPreset
 * updates the single row named by a change event. initEntryIsSysPreset refreshes the rows from
 * their triggercolla references.
 */
package kd.swc.hsbs.business.cloudcolla;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class HSBSCloudCollaHelperTest {

    private static final String PRESET = "issyspreset";

    private static DynamicObject trigger(boolean preset) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_triggercolla");
        DynamicObject obj = helper.generateEmptyDynamicObject();
        obj.set("issyspreset", preset);
        helper.saveOne(obj);
        // The record is reloaded so that issyspreset is read back as stored.
        return helper.queryOne(obj.getPkValue());
    }

    @Test
    void presetFlags() {
        DynamicObject preset = trigger(true);
        DynamicObject custom = trigger(false);
        IFormView view = new IFormView(new AbstractFormDataModel("hsbs_payrollact") { });
        DynamicObjectCollection rows = view.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        rows.addNew().set("triggercolla", preset.getPkValue());
        rows.addNew().set("triggercolla", custom.getPkValue());
        rows.addNew();
        HSBSCloudCollaHelper helper = HSBSCloudCollaHelper.getInstance();
        // ChangeData pairs a row index with the new trigger. Row 1 is updated before row 0, and
        // each row gets its own trigger's flag, 0 for custom and 1 for preset.
        helper.setEntryIsSysPreset(new ChangeData(1, custom), view, PRESET);
        helper.setEntryIsSysPreset(new ChangeData(0, preset), view, PRESET);
        assertEquals("1 0", rows.get(0).getString(PRESET) + " " + rows.get(1).getString(PRESET));

        // The flags are swapped by hand, so the init call must overwrite them from the referenced
        // triggers to restore "1 0".
        rows.get(0).set(PRESET, "0");
        rows.get(1).set(PRESET, "1");
        helper.initEntryIsSysPreset(view, "triggercolla", PRESET);
        assertEquals("1 0", rows.get(0).getString(PRESET) + " " + rows.get(1).getString(PRESET));
        // A row without a trigger is left with an empty flag.
        assertEquals("", rows.get(2).getString(PRESET));
        assertEquals(Arrays.asList("/U+QDTL900//", "17+ZA9TOOB66"), HSBSCloudCollaHelper.getDefaultCloudIds());
    }
}
