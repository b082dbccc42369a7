// Stand-in for the salary base platform's data service (kd.swc.hsbp): reads and writes one entity's records in the
// in-memory store; see STANDIN.md section 3.
package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Wraps the in-memory DataStore for the one entity named at construction. The filter forms of
 * query and queryOne hand only the filters and order to DataStore.query, never the fields
 * argument, and queryOne gives the first match or null; queryColl and the queryOriginal methods
 * pass fields on to DataStore.queryRows. update saves each object.
 */
public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject object, String entryKey) {
        DynamicObjectCollection rows = object.getDynamicObjectCollection(entryKey);
        rows.clear();
        return rows;
    }

    public DynamicObject queryOne(Object pk) {
        return DataStore.load(entityName, pk);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return queryOne(fields, filters, null);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> records = DataStore.query(entityName, filters, orderBy);
        return records.isEmpty() ? null : records.get(0);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryColl(String fields, QFilter[] filters, String orderBy) {
        return DataStore.queryRows(entityName, fields, filters, orderBy);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return queryOriginalCollection(fields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters, String orderBy) {
        return DataStore.queryRows(entityName, fields, filters, orderBy);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return queryOriginalCollection(fields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public boolean isExists(QFilter[] filters) {
        return !DataStore.query(entityName, filters, null).isEmpty();
    }

    public void save(DynamicObject[] objects) {
        Arrays.stream(objects).forEach(DataStore::save);
    }

    public void save(DynamicObjectCollection objects) {
        objects.forEach(DataStore::save);
    }

    public void saveOne(DynamicObject object) {
        DataStore.save(object);
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public int deleteByFilter(QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }
}
