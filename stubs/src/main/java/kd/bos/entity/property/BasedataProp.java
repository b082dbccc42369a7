// Stand-in for the Cosmic platform's basedata (reference) field (kd.bos); see STANDIN.md section 1.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends FieldProp {

    public String getBaseEntityId() {
        return target;
    }

    /** The target entity's fields that are not references, so that a walk over them ends. */
    public DynamicObjectType getDynamicComplexPropertyType() {
        DynamicObjectType type = new DynamicObjectType(target);
        EntityMetadataCache.getDataEntityType(target).getFields().values().stream()
                .filter(p -> !(p instanceof BasedataProp) && !((FieldProp) p).isCollection())
                .forEach(p -> type.getProperties().add(p));
        return type;
    }
}
