/*
 * Keeps one lazily created instance that copies the issyspreset flag of a referenced record onto
 * entry rows as "1" or "0". It does this for one row when a field changes, or for every row of
 * entryentity when the form loads, and it also supplies a list of two default cloud ids.
 */
package kd.swc.hsbs.business.cloudcolla;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class HSBSCloudCollaHelper {

    private static final Log LOGGER = LogFactory.getLog(HSBSCloudCollaHelper.class);

    private static final String CLOUD_SWC = "/U+QDTL900//";

    private static final String CLOUD_SIT = "17+ZA9TOOB66";

    private HSBSCloudCollaHelper() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the single instance, only
     * on the first getInstance call.
     */
    private static class Load {
        private static final HSBSCloudCollaHelper INSTANCE = new HSBSCloudCollaHelper();
    }

    public static HSBSCloudCollaHelper getInstance() {
        return Load.INSTANCE;
    }

    /**
     * Writes "1" to the changed row when the newly chosen record is system preset, else "0"; a
     * null or non-object new value, such as a cleared field, leaves that row unchanged.
     */
    public void setEntryIsSysPreset(ChangeData changeData,IFormView view,String presetFieldKey) {
        Object object = changeData.getNewValue();

        if (object instanceof DynamicObject) {
            int entryIndex = changeData.getRowIndex();
            DynamicObject dyobj = (DynamicObject) object;
            view.getModel().setValue(presetFieldKey, dyobj.getBoolean("issyspreset") ? "1" : "0",
                    entryIndex);
        }
    }

    public void initEntryIsSysPreset(IFormView view,String fieldKey,String presetFieldKey) {

        DynamicObject dyobj = view.getModel().getDataEntity();

        DynamicObjectCollection entryentities = dyobj.getDynamicObjectCollection("entryentity");

        for (DynamicObject entryentity : entryentities) {
            // Rows whose fieldKey reference is empty are skipped and keep their current value;
            // other rows are written with set on the row object, not through the model.
            DynamicObject triggerCollaDyobj = entryentity.getDynamicObject(fieldKey);
            if (null != triggerCollaDyobj) {
                entryentity.set(presetFieldKey,
                        triggerCollaDyobj.getBoolean("issyspreset") ? "1" : "0");
            }
        }
    }

    /**
     * 默认的外置id
     */
    public static List<String> getDefaultCloudIds() {

        // A new list is built on each call, in the fixed order CLOUD_SWC then CLOUD_SIT.
        List<String> cloudIds = new ArrayList<>(2);

        cloudIds.add(CLOUD_SWC);

        cloudIds.add(CLOUD_SIT);

        return cloudIds;

    }

}
