/*
 * Builds query-entity objects, a main entity plus joined entities, from batches of mid-table rows.
 * init collects each entity's properties by entity name, then keeps the mid-table columns that
 * either match a property name in one of them or have a path in midTblAndEntityMappingMap.
 * structBizEntity groups the batch and copies each group's first row into the main object and into
 * one object per joined entity stored on it. loadBasedata runs the inherited base-data handling
 * for every matched or mapped property.
 */
package kd.hdtc.hrdi.business.domain.adaptor.handle;

import com.google.common.base.Splitter;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class MidTblHandleForQueryEntity extends AbstractMidHandle{

    private QueryEntityType queryEntityType;

    /**
     * Entity name to its properties by name, for the main entity and each joined entity; a
     * repeated entity name keeps the last map.
     */
    private Map<String, Map<String, IDataEntityProperty>> queryEntityFieldMap;

    public MidTblHandleForQueryEntity(String entityCode, String businessKey, QueryEntityType queryEntityType,String middleTableNumber) {
        super(entityCode, businessKey, queryEntityType, middleTableNumber);
        // Kept as its query type because the main entity name and the joined entity list are read
        // from it.
        this.queryEntityType = queryEntityType;
    }

    @Override
    protected void init() {
        // handleMidTblField reads queryEntityFieldMap, so handleEntityFiled must run first.
        handleEntityFiled();
        handleMidTblField();
    }

    private void handleMidTblField() {
        LOG.info("MidTblOpHandleForQueryEntity handleMidTblField start.");
        midTblProps.stream().map(IMetadata::getName)
                .filter(pro -> !HRStringUtils.equals(pro, "id"))
                .forEach(midTblField -> queryEntityFieldMap.entrySet().forEach(entity -> {
                    Map<String, IDataEntityProperty> entityFieldMap = entity.getValue();
                    for (String key : entityFieldMap.keySet()) {
                        // The return ends only the current entity's check; later entities may
                        // match again, which the set absorbs.
                        if (HRStringUtils.equals(midTblField, key)&& !"multilanguagetext".equals(key)) {
                            midTableFieldSet.add(midTblField);
                            return;
                        }
                    }
                    // A column without a same-named field is still kept when it has a mapping
                    // path, which midTableObject2EntityObject and loadBasedata resolve.
                    if(midTblAndEntityMappingMap.containsKey(midTblField)){
                        midTableFieldSet.add(midTblField);
                    }
                }));
    }

    private void handleEntityFiled() {
        LOG.info("MidTblOpHandleForQueryEntity handleEntityFiled start.");
        queryEntityFieldMap = new HashMap<>(16);
        List<String> entityNameList = new ArrayList<>();
        // 主实体放在关联实体前面
        entityNameList.add(queryEntityType.getEntityName());
        List<JoinEntity> joinEntitys = queryEntityType.getJoinEntitys();
        if (!CollectionUtils.isEmpty(joinEntitys)) {
            joinEntitys.forEach(entity -> entityNameList.add(entity.getEntityName()));
        }
        entityNameList.forEach(entityName -> {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            // Collectors.toMap throws on duplicate property names within one entity.
            Map<String, IDataEntityProperty> billHeadFieldMap = dataEntityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, pro -> pro));
            queryEntityFieldMap.put(entityName, billHeadFieldMap);
        });
    }

    @Override
    protected void structBizEntity() {
        LOG.info("MidTblOpHandleForQueryEntity structBizEntity start.");
        Map<String, List<DynamicObject>> midTblDataMap = Maps.newHashMap();
        //按照业务字段分组
        Stream.of(currHandleBatchData).forEach(dy -> distributeMainEntity(dy, midTblDataMap));
        // 为基础资料的main 预获取 id
        long[] ids = ORM.create().genLongIds(entityCode, midTblDataMap.size());
        int index = 0;
        for (Map.Entry<String, List<DynamicObject>> it : midTblDataMap.entrySet()) {
            // Only the first row of each group is copied, so only its id goes into pkRelMap below.
            DynamicObject midDyc = it.getValue().get(0);
            DynamicObject bizDyc = new DynamicObject(queryEntityType, true);
            String mainEntityName = queryEntityType.getEntityName();
            // main 实体
            Map<String, IDataEntityProperty> mainEntityMap = queryEntityFieldMap.get(mainEntityName);
            // 将本批次其中一行中间表对象的数据赋值给业务实体对象
            midTableObject2EntityObject(midDyc, mainEntityName, bizDyc, mainEntityMap);

            // 拼接关联实体
            queryEntityFieldMap.entrySet().forEach(entity -> {
                String entityName = entity.getKey();
                // The main entity is filled directly on bizDyc above, so it is skipped here.
                if (mainEntityName.equals(entityName)) {
                    return;
                }
                // 获取关联实体的 业务实体对象
                DynamicObject joinBizDyc = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
                // Each joined entity gets its own object, stored on the main object under the
                // entity's name.
                Map<String, IDataEntityProperty> entityFieldMap = entity.getValue();
                // 将本批次其中一行中间表对象的数据赋值给业务实体对象
                midTableObject2EntityObject(midDyc, entityName, joinBizDyc, entityFieldMap);
                // 将查询实体对象，赋值给主实体对象
                bizDyc.set(entityName, joinBizDyc);
            });
            HashSet<Long> midTblIdSet = new HashSet<>();
            midTblIdSet.add(midDyc.getLong("id"));
            // One pre-generated id per group, taken in the order the groups are iterated; getId
            // receives the group's rows and that id and returns the one kept.
            long id = getId(it.getValue(), ids[index++]);
            bizDyc.set("id", id);
            pkRelMap.put(id, midTblIdSet);
            entityDycList.add(bizDyc);
        }
    }

    private void midTableObject2EntityObject(DynamicObject midDyc, String entityName, DynamicObject joinBizDyc, Map<String, IDataEntityProperty> entityFieldMap) {
        Set<String> entityFieldNameSet = entityFieldMap.keySet();
        midTableFieldSet.forEach(midTblField -> {
            // A same-named property takes priority over any mapping path for this column.
            if (entityFieldNameSet.contains(midTblField)) {
                valueConvert(midDyc, joinBizDyc, entityFieldMap.get(midTblField));
            } else {
                //赋值 entry 对应字段的值
                String entityFieldPath = midTblAndEntityMappingMap.get(midTblField);
                // A column with neither a same-named property nor a mapping path is left unset on
                // this entity.
                if (HRStringUtils.isEmpty(entityFieldPath)) {
                    return;
                }

                // The mapping path must start with this entity, so another joined entity whose
                // name contains this one does not pass.
                if (!entityFieldPath.startsWith(entityName + ".")) {
                    return;
                }
                // Example: path "dept.org.number" on entity "dept" splits to dept, org, number,
                // and the value goes into property org; later segments are not used here.
                List<String> entryFieldNameList = Splitter.on(".").trimResults().omitEmptyStrings().splitToList(entityFieldPath);
                valueConvert(midDyc, joinBizDyc, entityFieldMap.get(entryFieldNameList.get(1)));
            }
        });
    }


    @Override
    protected void loadBasedata() {
        LOG.info("MidTblOpHandleForQueryEntity loadBasedata start.");
        queryEntityFieldMap.entrySet().forEach(entity -> {
            String entityName = entity.getKey();
            Map<String, IDataEntityProperty> entityFieldMap = entity.getValue();
            entityFieldMap.entrySet().forEach(pro -> {
                String fieldName = pro.getKey();
                IDataEntityProperty fieldProp = pro.getValue();
                // A same-named column is loaded through its own property; otherwise the mapping
                // aliases that point at this property are checked.
                if (midTableFieldSet.contains(fieldName)) {
                    handleBaseDataOrMulBaseData(entityFieldMap, fieldName, fieldProp);
                } else {
                    // 遍历需同步到中间表的字段与实体字段映射关系
                    midTblAndEntityMappingMap.forEach((midTbleFieldAlias, path) -> {
                        // The path is "entity.field", optionally with ".number"/".name"; a mapped
                        // alias is loaded with the entity's own property.
                        if ((path + ".").startsWith(entityName + "." + fieldName + ".")) {
                            // Example: "dept.org.number" plus a trailing dot starts with
                            // "dept.org.", so the alias is loaded with property org; the added
                            // dots keep a property named orgx from matching while a bare path
                            // "dept.org" still matches.
                            handleBaseDataOrMulBaseData(entityFieldMap, midTbleFieldAlias, fieldProp);
                        }
                    });
                }
            });
        });

    }

    @Override
    protected String getBelongEntityCode(IDataEntityProperty prop) {
        // Unlike the single-entity handler, the owning entity is the property's parent, so a
        // joined entity's field reports that joined entity's name.
        return prop.getParent().getName();
    }
}
