/* Stand-in for the host platform (not part of the product): generates entity types at run time (mid tables from a
 * MetadataGenParam, query entities from a query-source object) and registers or removes them in EntityMetadataCache.
 * Mid-table columns are typed like the source fields they name (base data becomes its number text). */
package kd.hdtc.hrdbs.business.application.impl.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.SchemaLoader;
import kd.bos.entity.property.*;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;

public class DynamicMetadataApplicationServiceImpl implements IDynamicMetadataApplicationService {

    /** System columns of every mid table. */
    private static final String[][] MID_SYS_FIELDS = {
        {"hrdibatchnumber", "text"}, {"hrdisequence", "integer"}, {"hrdinumber", "text"},
        {"hrdiintstatus", "combo:0=new,1=failed,2=success,-1=duplicate"}, {"hrdisourcesys", "text"},
        {"hrdisourcesyskey", "text"}, {"hrdimodifydate", "datetime"}, {"is_exception", "boolean"},
        {"interrormsg", "text"}, {"interrormsg_tag", "largetext"}, {"is_delete", "boolean"}};

    @Override
    public MetadataGenResult generate(MetadataGenParam param) {
        BaseParam base = param == null ? null : param.getBaseParam();
        if (base == null || base.getMetadataNumber() == null || base.getMetadataNumber().trim().isEmpty()) {
            return MetadataGenResult.fail(1, Collections.singletonList("metadata number is empty"));
        }
        try {
            MainEntityType type = buildEntity(base, param.getFieldParamList());
            if (param.getMetadataOperateTypeEnum() == MetadataOperateTypeEnum.DEPLOY) {
                EntityMetadataCache.register(type);
            }
            return MetadataGenResult.ok();
        } catch (RuntimeException e) {
            return MetadataGenResult.fail(2, Collections.singletonList(String.valueOf(e.getMessage())));
        }
    }

    private MainEntityType buildEntity(BaseParam base, List<FieldParam> fieldParams) {
        JSONObject fields = new JSONObject(true);
        JSONObject names = new JSONObject(true);
        Map<String, DynamicProperty> sources = new HashMap<>();
        for (String[] f : MID_SYS_FIELDS) {
            fields.put(f[0], f[1]);
        }
        for (FieldParam fp : fieldParams == null ? new ArrayList<FieldParam>() : fieldParams) {
            String entity = fp.getBasedataNumber() != null ? fp.getBasedataNumber() : base.getRefEntityNumber();
            Map<String, Object> rule = fp.getFieldRuleMap();
            if (rule != null && !rule.isEmpty()) {
                // a date/time range: one column for each end, named by its field key
                addColumn(fields, names, sources, (String) rule.get("StartDateFieldKey"),
                    (String) rule.get("StartDateFieldName"), entity, (String) rule.get("StartDateFieldKey"), "date");
                addColumn(fields, names, sources, (String) rule.get("EndDateFieldKey"),
                    (String) rule.get("EndDateFieldName"), entity, (String) rule.get("EndDateFieldKey"), "date");
            } else {
                addColumn(fields, names, sources, fp.getNumber(), fp.getName(), entity, fp.getOldNumber(),
                    fp.isBasedata() ? "text" : null);
            }
        }
        JSONObject schema = new JSONObject(true);
        schema.put("name", base.getMetadataNumber());
        schema.put("kind", "bill");
        schema.put("pk", "long");
        schema.put("displayName", base.getMetadataName() != null ? base.getMetadataName() : base.getMetadataNumber());
        schema.put("fields", fields);
        schema.put("names", names);
        MainEntityType type = SchemaLoader.build(schema);
        // combo columns keep the source field's items
        sources.forEach((column, src) -> {
            if (src instanceof ComboProp && type.getProperty(column) instanceof ComboProp) {
                ((ComboProp) type.getProperty(column)).getComboItems().addAll(((ComboProp) src).getComboItems());
            }
        });
        return type;
    }

    /** Adds column (unless its name is taken) typed like field sourceField of entity; fallback when not found. */
    private void addColumn(Map<String, Object> fields, Map<String, Object> names, Map<String, DynamicProperty> sources,
                           String column, String name, String entity, String sourceField, String fallback) {
        if (column == null || column.trim().isEmpty() || fields.containsKey(column) || "id".equals(column)) {
            return;
        }
        MainEntityType source = entity == null ? null : EntityMetadataCache.find(entity);
        DynamicProperty prop = source == null || sourceField == null ? null : source.findProperty(sourceField);
        String spec = prop == null ? (fallback != null ? fallback : "text") : specOf(prop);
        if (prop instanceof MulBasedataProp) {
            // a comma list of numbers, with the overflow in <column>_tag
            fields.put(column + "_tag", "largetext");
        }
        fields.put(column, spec);
        if (prop != null) {
            sources.put(column, prop);
        }
        if (name != null && !name.isEmpty()) {
            names.put(column, name);
        }
    }

    /** The schema type of a mid-table column holding values of prop; references become their number text. */
    private static String specOf(IDataEntityProperty prop) {
        if (prop instanceof MuliLangTextProp) {
            return "multilangtext";
        } else if (prop instanceof ComboProp) {
            return "combo";
        } else if (prop instanceof BooleanProp) {
            return "boolean";
        } else if (prop instanceof LongProp) {
            return "long";
        } else if (prop instanceof IntegerProp) {
            return "integer";
        } else if (prop instanceof DecimalProp) {
            return "decimal";
        } else if (prop instanceof DateTimeProp) {
            return "datetime";
        } else if (prop instanceof DateProp) {
            return "date";
        } else if (prop instanceof TimeProp) {
            return "time";
        }
        return "text";
    }

    @Override
    public MetadataGenResult generateQuery(QueryMetadataGenParam param, DynamicObject src) {
        String number = src == null ? null : src.getString("number");
        if (number == null || number.isEmpty()) {
            return MetadataGenResult.fail(1, Collections.singletonList("query number is empty"));
        }
        try {
            String mainName = src.getString("mainentityalias");
            if (mainName == null || mainName.isEmpty()) {
                mainName = src.getString("mainentityname.number");
            }
            MainEntityType main = EntityMetadataCache.getDataEntityType(mainName);
            QueryEntityType query = new QueryEntityType(number);
            query.setEntityName(mainName);
            query.setDisplayName(new LocaleString(src.getString("name")));
            if (param != null && param.getCurrentBizAppNumber() != null) {
                query.setBizAppNumber(param.getCurrentBizAppNumber());
            }
            query.addProperty(main.getProperty(main.getPrimaryKey().getName()).copy());
            Map<String, MainEntityType> entities = new LinkedHashMap<>();
            entities.put(mainName, main);
            List<DynamicObject> conditions = new ArrayList<>(src.getDynamicObjectCollection("queryrelaconditionentry"));
            for (DynamicObject rel : src.getDynamicObjectCollection("queryrelationenrtry")) {
                String child = rel.getString("childentitynumber");
                for (DynamicObject cond : conditions) {
                    String childProp = cond.getString("relachildentityprop");
                    if (childProp != null && childProp.startsWith(child + ".")) {
                        query.addJoin(child, cond.getString("relaparententityprop"), childProp.substring(child.length() + 1));
                        entities.put(child, EntityMetadataCache.getDataEntityType(child));
                        conditions.remove(cond);
                        break;
                    }
                }
            }
            for (DynamicObject sel : src.getDynamicObjectCollection("queryselectfieldsentry")) {
                String alias = sel.getString("selectfieldalias");
                if (alias == null || alias.isEmpty() || query.getProperty(alias) != null) {
                    continue;
                }
                DynamicProperty prop = resolve(entities, mainName, alias);
                DynamicProperty copy = prop == null ? SchemaLoader.field(alias, "text", null) : prop.copy();
                copy.setName(alias);
                String display = sel.getString("selectfielddisplayname");
                copy.setDisplayName(new LocaleString(display != null ? display : alias));
                query.addProperty(copy);
                query.setFieldPath(alias, alias);
            }
            EntityMetadataCache.register(query);
            return MetadataGenResult.ok();
        } catch (RuntimeException e) {
            return MetadataGenResult.fail(2, Collections.singletonList(String.valueOf(e.getMessage())));
        }
    }

    /** The property a query path names: "field", "ref.field", "entry.field" on the main entity, or "<joined entity>.field...". */
    private static DynamicProperty resolve(Map<String, MainEntityType> entities, String mainName, String path) {
        String[] parts = path.split("\\.");
        int i = 0;
        DynamicObjectType type = entities.get(mainName);
        if (parts.length > 1 && entities.containsKey(parts[0])) {
            type = entities.get(parts[0]);
            i = 1;
        }
        DynamicProperty prop = null;
        for (; i < parts.length; i++) {
            if (type == null) {
                return null;
            }
            prop = type instanceof MainEntityType ? ((MainEntityType) type).findProperty(parts[i]) : type.getProperty(parts[i]);
            if (prop instanceof BasedataProp) {
                type = EntityMetadataCache.find(((BasedataProp) prop).getBaseEntityId());
            } else if (prop instanceof MulBasedataProp) {
                type = EntityMetadataCache.find(((MulBasedataProp) prop).getBaseEntityId());
            } else if (prop instanceof DynamicCollectionProperty) {
                type = ((DynamicCollectionProperty) prop).getItemType();
            } else {
                type = null;
            }
        }
        return prop;
    }

    @Override
    public void deleteMetadata(String number, boolean deleteData) {
        MainEntityType type = number == null ? null : EntityMetadataCache.find(number);
        if (type == null) {
            return;
        }
        if (deleteData && !(type instanceof QueryEntityType)) {
            MemoryStore.delete(number, new QFilter[0]);
        }
        EntityMetadataCache.remove(number);
    }
}
