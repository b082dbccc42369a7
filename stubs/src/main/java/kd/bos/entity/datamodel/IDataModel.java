// Stand-in for the Cosmic platform's form data model (kd.bos): one record of the form's entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    DynamicObject getDataEntity();

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);
}
