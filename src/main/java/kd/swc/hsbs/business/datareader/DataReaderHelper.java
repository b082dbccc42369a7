/*
 * Builds lookup maps that the wide-table data reader's filter conditions use to see what each
 * entity field is. getPropertyClassMap walks each entity's fields and passes them to
 * doGetPropertyClassMap, which records a filter type code and a display name under a dotted key.
 * For basedata fields it also records the source entity and recurses into that entity's
 * properties, so nested keys such as "org.name" appear. getBaseDataKeySet does a similar recursive
 * walk, but it only collects the keys of basedata and BigInt fields into a set. No state is shared
 * between calls; every result map or set is created fresh per call.
 */
package kd.swc.hsbs.business.datareader;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.swc.hsbp.common.enums.ConditionFieldTypeEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

// 数据宽表 数据读取引擎配置的过滤器条件使用
public class DataReaderHelper {

    /**
     * 获取实体字段的字段类型（字段名称）映射关系
     */
    public static Map<String, Map<String, String>>
        getPropertyClassMap(Map<String, EntityType> entityTypeMap ) {
        // 外层map的key为 codeMap,nameMap ,sourceMap
        // codeMap{entity.field=fieldType}
        // nameMap{entity.field=fieldName}
        // sourceMap{entity.field.id=baseEntityId}
        Map<String, Map<String, String>> dataMap = new HashMap<>(2);
        // The outer map is new, so each computeIfAbsent here only creates the inner map and
        // registers it under its fixed key. Callers read the inner maps by these three keys.
        Map<String, String> propertyClassMap = dataMap.computeIfAbsent("codeMap", codeMap -> new HashMap<>(16));
        Map<String, String> propertyNameMap = dataMap.computeIfAbsent("nameMap", nameMap -> new HashMap<>(16));
        Map<String, String> sourceMap = dataMap.computeIfAbsent("sourceMap", nameMap -> new HashMap<>(16));

        // 默认增加id的类型 id
        for (Map.Entry<String, EntityType> entry : entityTypeMap.entrySet()) {
            String key = entry.getKey();
            EntityType entityType = entry.getValue();
            Map<String, IDataEntityProperty> fields = entityType.getFields();
            // 如果是子实体，追加实体标识.
            String prix = entityType instanceof EntryType ? key + "." : "";
            // This is written once per entity with the same value, so repeating it is harmless.
            // The name map also stores the ID type code for "id" rather than a display name.
            propertyClassMap.put( "id", ConditionFieldTypeEnum.TYPE_ID.getCode());
            propertyNameMap.put( "id" , ConditionFieldTypeEnum.TYPE_ID.getCode());
            // The field values are copied into a List because the recursive helper takes a List.
            List<IDataEntityProperty> propertyList = fields.values().stream().collect(Collectors.toList());
            // 实体名称前缀用于做子实体名称的标识
            doGetPropertyClassMap(propertyClassMap,propertyNameMap,prix,propertyList,"",sourceMap);
        }

        return dataMap;
    }

    /**
     * 实体字段处理
     * 基础资料字段递归处理其子字段
     * @param propertyClassMap  字段类型map
     * @param propertyNameMap   字段名字map
     * @param prix              字段key前缀
     * @param properties        普通字段map
     * @param namePrix          字段名字前缀
     * @param sourceMap         基础资料字段来源实体map
     */
    public static void doGetPropertyClassMap(Map<String, String> propertyClassMap,Map<String, String> propertyNameMap,String prix, List<IDataEntityProperty> properties, String namePrix, Map<String, String> sourceMap) {
        // A property that matches no branch gets no entry in any map. The instanceof checks run in
        // order, so the first match decides the type code.
        for (IDataEntityProperty property : properties) {
            // 多选下拉过滤掉，其他类型按引擎过滤器支持的类型映射
            if (property instanceof MulComboProp) {
                continue;
            } else if (property instanceof TextProp || property instanceof PictureProp || property instanceof IconProp || property instanceof AdminDivisionProp) {
                // 文本类型
                propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_TEXT.getCode());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
            } else if (property instanceof ComboProp || property instanceof BooleanProp) {
                propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_ENUM.getCode());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
            } else if (property instanceof DateTimeProp) {
                propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_DATE.getCode());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
            } else if (property instanceof DecimalProp) {
                // Only a decimal field named exactly "boid" is typed as an ID. Every other decimal
                // field is typed as a number.
                if (SWCStringUtils.equals("boid", property.getName())){
                    // boid处理成ID的类型
                    propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_ID.getCode());
                    propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                }else{
                    propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_NUM.getCode());
                    propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                }
            } else if (property instanceof BasedataProp) {
                // These are the properties of the referenced basedata entity, so its sub-fields
                // can be mapped under this field's key.
                DataEntityPropertyCollection childProperties = ((BasedataProp) property).getDynamicComplexPropertyType().getProperties();
                List<IDataEntityProperty> childPropertyList = childProperties.stream().collect(Collectors.toList());
                // key : 字段.id
                // value : 基础资料实体标识
                String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                propertyClassMap.put(prix + property.getName(), ConditionFieldTypeEnum.TYPE_ID.getCode());
                // The name map holds the literal "id" here, not the field's display name.
                propertyNameMap.put(prix + property.getName(), "id");
                // With prefix "" and field "org", the key "org.id" maps to the referenced entity's
                // identifier.
                sourceMap.put(prix + property.getName() + ".id" ,baseEntityId);
                // Both prefixes grow on each level. For example, the child "name" of field "org"
                // is stored as key "org.name" with name "<org display>.<name display>". Recursion
                // follows nested basedata as deep as the metadata goes.
                doGetPropertyClassMap(propertyClassMap,propertyNameMap,prix + property.getName() + "." ,childPropertyList,namePrix + property.getDisplayName() + ".",sourceMap);
            }
        }
    }


    /**
     * Returns the dotted keys of every basedata field, including nested ones, and of every BigInt
     * field, plus "id" and "bo". Because a set is used, duplicates collapse.
     */
    public static Set<String> getBaseDataKeySet(Collection<IDataEntityProperty> propertyCollection) {
        String prix = "";
        Set<String> baseDataKeySet = new HashSet<>(16);

        // 默认增加id和bo
        baseDataKeySet.add("id");
        baseDataKeySet.add("bo");
        List<IDataEntityProperty> propertyList = propertyCollection.stream().collect(Collectors.toList());
        doGetBaseDataKeySet(baseDataKeySet, prix, propertyList);
        return baseDataKeySet;
    }

    /**
     * prix is the dotted path of the enclosing basedata field, and it is empty at the top level.
     */
    private static void doGetBaseDataKeySet(Set<String> baseDataKeySet, String prix, List<IDataEntityProperty> properties) {
        for (IDataEntityProperty property : properties) {
            // 收集基础资料字段（递归其子字段）及长整型字段的key
            if (property instanceof BasedataProp) {
                // The basedata field's own key is added before its children are visited.
                baseDataKeySet.add(prix + property.getName());
                DataEntityPropertyCollection childProperties = ((BasedataProp) property).getDynamicComplexPropertyType().getProperties();
                List<IDataEntityProperty> childPropertyList = childProperties.stream().collect(Collectors.toList());
                doGetBaseDataKeySet(baseDataKeySet, prix + property.getName() + ".", childPropertyList);
            }else if (property instanceof BigIntProp) {
                // BigInt fields are collected at the current prefix but are not descended into;
                // under field "org", a BigInt child "x" yields "org.x".
                baseDataKeySet.add(prix + property.getName());
            }
        }
    }
}
