/*
 * Turns batches of mid-table rows into objects of one entity that may have entry collections. init
 * first splits the entity's properties into head fields and per-entry field maps, then matches
 * mid-table column names against them. loadBasedata runs the inherited base-data handling for the
 * matched head fields, then for each entry's matched fields. structBizEntity groups the current
 * batch and fills one object per group, taking head values from the group's first row and entry
 * lines from every row. It also records which mid-table row ids built each object.
 */
package kd.hdtc.hrdi.business.domain.adaptor.handle;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: 处理中间表为单实体
 */
public class MidTblHandleEntity extends AbstractMidHandle {

    private Map<String, IDataEntityProperty> billHeadFieldMap = new HashMap<>();
    /**
     * Entry property name to that entry's item properties by name, without id and seq.
     */
    private Map<String, Map<String, IDataEntityProperty>> billEntryFieldMap = new HashMap<>();
    /**
     * Entry property name to the mid-table columns that match a field of that entry; filled by
     * handleMidTblField and read by loadBasedata and structBizEntity.
     */
    private Map<String, Set<String>> midTblEntryFieldMap = new HashMap<>();

    /**
     * Entry row id and seq are left out of the entry field maps, so a mid-table column with either
     * name never fills an entry row.
     */
    private Set<String> ENTRY_FILTER_FIELD = Sets.newHashSet("id", "seq");

    public MidTblHandleEntity(String entityCode, String businessKey, MainEntityType dataEntityType, String middleTableNumber) {
        super(entityCode, businessKey, dataEntityType, middleTableNumber);
    }

    @Override
    protected void init() {
        // Order matters: handleMidTblField reads the field maps that handleBill builds.
        handleBill();
        setNumberList();
        handleMidTblField();
    }

    private void handleMidTblField() {
        LOG.info("MidTblOpHandleEntity handleBill start.");
        Set<String> billHeadFieldSet = billHeadFieldMap.keySet();
        // The mid-table id column is never copied as a field; structBizEntity reads it directly to
        // record which rows built each object.
        midTblProps.stream().map(IMetadata::getName).filter(pro -> !HRStringUtils.equals(pro, "id")).forEach(field -> {
            // A head match returns early, so a column named like both a head field and an entry
            // field fills only the head; multilanguagetext is never mapped.
            if (billHeadFieldSet.contains(field) && !"multilanguagetext".equals(field)) {
                midTableFieldSet.add(field);
                return;
            }
            // A column that is not a head field is added to every entry that has a field of that
            // name, so one column can fill lines in several entries.
            billEntryFieldMap.forEach((key, value) -> {
                Set<String> entryKeySet = value.keySet();
                if (entryKeySet.contains(field) && !"multilanguagetext".equals(field)) {
                    if (midTblEntryFieldMap.containsKey(key)) {
                        midTblEntryFieldMap.get(key).add(field);
                    } else {
                        Set<String> midTblEntryFieldSet = new HashSet<>();
                        midTblEntryFieldSet.add(field);
                        midTblEntryFieldMap.put(key, midTblEntryFieldSet);
                    }
                }
            });
        });
    }

    @Override
    protected void loadBasedata() {
        LOG.info("MidTblOpHandleEntity loadBasedata start.");
        loadBasedata(billHeadFieldMap, midTableFieldSet);
        // Head fields are handled first; an entity without entries stops after them.
        if (ObjectUtils.isEmpty(billEntryFieldMap)) {
            return;
        }
        // load 分录 对应基础资料
        billEntryFieldMap.entrySet()
                .forEach(entry -> midTblEntryFieldMap.entrySet().stream()
                        .filter(it -> HRStringUtils.equals(it.getKey(), entry.getKey()))
                        .forEach(it -> loadBasedata(entry.getValue(), it.getValue())));
    }


    private void loadBasedata(Map<String, IDataEntityProperty> billFieldMap, Set<String> midTblHeadFieldSet) {
        billFieldMap.entrySet().forEach(entry -> {
            String fieldName = entry.getKey();
            IDataEntityProperty prop = entry.getValue();
            if (midTblHeadFieldSet.contains(fieldName)) {
                handleBaseDataOrMulBaseData(billFieldMap, fieldName, prop);
            }
        });
    }

    @Override
    protected String getBelongEntityCode(IDataEntityProperty prop) {
        // Every property, head or entry, is reported as belonging to the single main entity.
        return entityCode;
    }

    @Override
    protected void structBizEntity() {
        LOG.info("MidTblOpHandleEntity structBizEntity start.");
        Map<String, List<DynamicObject>> midTblDataMap = Maps.newHashMap();
        // Rows are grouped by string key through the inherited distributeMainEntity; each group
        // becomes one entity object.
        Stream.of(currHandleBatchData).forEach(dy -> distributeMainEntity(dy, midTblDataMap));
        // 为基础资料的main 预获取 id
        long[] ids = ORM.create().genLongIds(entityCode, midTblDataMap.size());
        // One pre-generated id per group: five rows in two groups give two ids, and index takes 0
        // then 1.
        int index = 0;
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityCode);
        for (Map.Entry<String, List<DynamicObject>> it : midTblDataMap.entrySet()) {
            // Head values come from the group's first row only; the other rows contribute only
            // entry lines.
            DynamicObject midDyc = it.getValue().get(0);
            DynamicObject bizDyc = new DynamicObject(dataEntityType);
            // 给main单据体赋值
            midTableFieldSet.forEach(field -> valueConvert(midDyc, bizDyc, billHeadFieldMap.get(field)));
            // 给系统字段赋值
            sysFieldHandle(bizDyc, midDyc);
            // 给实体分录行赋值
            HashSet<Long> midTblIdSet = new HashSet<>();
            // The first row's id is always recorded; an entry row's id is added only when that row
            // produced a kept entry line, and the set drops repeats.
            midTblIdSet.add(midDyc.getLong("id"));
            if (!CollectionUtils.isEmpty(billEntryFieldMap)) {
                it.getValue().forEach(entry ->
                    // 拿到每个分录的字段
                    midTblEntryFieldMap.forEach((key, entryFieldSet) -> {
                        DynamicObjectCollection docs = bizDyc.getDynamicObjectCollection(key);
                        DynamicObject entryEntity = new DynamicObject(docs.getDynamicObjectType());
                        entryFieldSet.forEach(field -> valueConvert(entry, entryEntity, billEntryFieldMap.get(key).get(field)));
                        // A line where no field received a value is dropped, so rows carrying only
                        // head data add no empty entry lines.
                        if (isDataEntityDirty(entryEntity)) {
                            bizDyc.getDynamicObjectCollection(key).add(entryEntity);
                            midTblIdSet.add(entry.getLong("id"));
                        }
                    }));
            }
            // getId is given the group's rows and the pre-generated id and returns the id the
            // object keeps; pkRelMap maps it to the contributing mid-table row ids.
            long id = getId(it.getValue(), ids[index++]);
            bizDyc.set("id", id);
            pkRelMap.put(id, midTblIdSet);
            entityDycList.add(bizDyc);
        }
    }

    /**
     * 检测新增的分录行是否已被赋值
     *
     * @param entryEntity 实体分录行
     */
    private boolean isDataEntityDirty(DynamicObject entryEntity) {
        return entryEntity.getDataEntityState().getDataEntityDirty();
    }


    private void sysFieldHandle(DynamicObject bizDyc, DynamicObject midDyc) {
        // Each system field is set only when the entity has it; the value is fixed and not read
        // from the row.
        if (bizEntityFieldSet.contains("initdatasource")) {
            bizDyc.set("initdatasource", "2");
        }
        if (bizEntityFieldSet.contains("initstatus")) {
            bizDyc.set("initstatus", "2");
        }
    }

    private void setNumberList() {
    }

    private void handleBill() {
        LOG.info("MidTblOpHandleEntity handleBill start.");
        // Collectors.toMap throws on duplicate keys, so the entity's property names must be
        // unique.
        billHeadFieldMap = dataEntityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, pro -> pro));
        //entryProps
        List<IDataEntityProperty> entryPropList = billHeadFieldMap.values().stream().filter(pro -> pro instanceof EntryProp).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(entryPropList)) {
            return;
        }
        entryPropList.forEach(entryProp -> {
            Map<String, IDataEntityProperty> entryPropFieldMap = new HashMap(16);
            ((EntryProp) entryProp).getDynamicCollectionItemPropertyType().
                    getProperties().
                    stream().
                    filter(pro -> !ENTRY_FILTER_FIELD.contains(pro.getName()))
                    .forEach(pro -> {
                        IDataEntityProperty property = entryPropFieldMap.put(pro.getName(), pro);
                    });
            billEntryFieldMap.put(entryProp.getName(), entryPropFieldMap);
            // 从单据头字段中删除实体行字段
            billHeadFieldMap.remove(entryProp.getName());
        });
    }
}
