// Stand-in for the Cosmic platform's form data model (kd.bos): holds one new record of a form entity; see STANDIN.md section 5.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;

public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private boolean initializing;

    protected AbstractFormDataModel(String entityNumber) {
        dataEntity = EntityMetadataCache.getDataEntityType(entityNumber).createInstance();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        // This stub always writes to the entry named entryentity, whatever entry the key belongs
        // to, while the platform writes to the entry that owns the field.
        dataEntity.getDynamicObjectCollection("entryentity").get(rowIndex).set(key, value);
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        int[] indexes = new int[setter.rows.size()];
        for (int r = 0; r < indexes.length; r++) {
            DynamicObject row = rows.addNew();
            Object[] values = setter.rows.get(r);
            for (int f = 0; f < setter.fields.size(); f++) {
                row.set(setter.fields.get(f), values[f]);
            }
            indexes[r] = rows.size() - 1;
        }
        return indexes;
    }
}
