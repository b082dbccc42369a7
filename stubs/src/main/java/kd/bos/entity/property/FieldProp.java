// Stand-in for the Cosmic platform's field of an entity (kd.bos): key, display name, kind and, for references and
// entries, the type it points at; plain kinds (integer, mulbasedata, entry) use this class itself. See STANDIN.md 1.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;

public class FieldProp implements IDataEntityProperty {

    String name;
    String kind;
    String target;
    LocaleString displayName;
    EntityType itemType;

    public static FieldProp create(String name, String kind, String target, String displayName) {
        FieldProp prop;
        switch (kind) {
            case "text": prop = new TextProp(); break;
            case "combo": prop = new ComboProp(); break;
            case "mulcombo": prop = new MulComboProp(); break;
            case "boolean": prop = new BooleanProp(); break;
            case "bigint": prop = new BigIntProp(); break;
            case "decimal": prop = new DecimalProp(); break;
            case "date": prop = new DateTimeProp(); break;
            case "basedata": prop = new BasedataProp(); break;
            case "picture": prop = new PictureProp(); break;
            case "icon": prop = new IconProp(); break;
            case "admindivision": prop = new AdminDivisionProp(); break;
            default: prop = new FieldProp();
        }
        prop.name = name;
        prop.kind = kind;
        prop.target = target;
        prop.displayName = new LocaleString(displayName);
        return prop;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getKind() {
        return kind;
    }

    public String getTarget() {
        return target;
    }

    /** The row type of an entry or a mulbasedata field. */
    public EntityType getItemType() {
        return itemType;
    }

    public void setItemType(EntityType itemType) {
        this.itemType = itemType;
    }

    public boolean isReference() {
        return "basedata".equals(kind);
    }

    public boolean isCollection() {
        return "entry".equals(kind) || "mulbasedata".equals(kind);
    }

    public Object defaultValue() {
        switch (kind) {
            case "text": case "combo": case "mulcombo": case "picture": case "icon": return "";
            case "boolean": return Boolean.FALSE;
            case "integer": return 0;
            case "bigint": return 0L;
            case "decimal": return java.math.BigDecimal.ZERO;
            default: return null;
        }
    }
}
