// Stand-in for the Cosmic platform's entity type (kd.bos): fields read from metadata/<number>.meta; STANDIN.md 1.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;

public class EntityType extends DynamicObjectType {

    String appId;
    boolean stringPk;
    LocaleString displayName;

    public EntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public boolean isStringPk() {
        return stringPk;
    }

    /** The fields of this level, entries left out. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            if (!"entry".equals(((FieldProp) property).getKind())) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }
}
