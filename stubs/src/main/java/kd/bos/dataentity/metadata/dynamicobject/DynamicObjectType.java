// Stand-in for the Cosmic platform's type of a data entity (kd.bos): a name and its properties; see STANDIN.md 1.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String key) {
        for (IDataEntityProperty property : properties) {
            if (property.getName().equals(key)) {
                return property;
            }
        }
        return null;
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }
}
