/*
 * Mutable holder passed between the middle-table config service and the business template. It
 * carries entity numbers, per-entry data ranges and index ranges, a field-number lookup, the
 * middle-table objects collected for saving with their type, a per-entity field blacklist and an
 * entry index map. Several maps and the object list are created lazily on first write or read, so
 * callers can fill it step by step. The blacklist and entry index maps are not created lazily and
 * must be set before their getters are called.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 数据包
 */
public class MidTableConfigBo {

    /**
     * 中间表处理时的数据范围
     */
    private Map<String, String> dataRangeMap;

    /**
     * 分录索引范围
     */
    private Map<String, Integer[]> entityIndexRangeMap;

    /**
     * 字段编码与前端字段列表的映射关系，用于校验时快速查找校验字段
     */
    private Map<String, Integer> numberMap;

    /**
     * 缓存中间表dyn列表，用于保存
     */
    private List<DynamicObject> dynamicObjectList;

    /**
     * 中间表dyn类型
     */
    private DynamicObjectType dynamicObjectType;

    /**
     * 业务实体中所有分录的编码
     */
    private String page;

    /**
     *业务实体中一级分录的编码
     */
    private String pageEntry;

    /**
     *业务实体的编码
     */
    private String bizEntity;

    /**
     * 业务实体的字段黑名单，用于中间表数据保存时跳过
     */
    private Map<String, Set<String>> bizFieldBlackListMap;

    /**
     * 分录index的映射
     */
    private Map<String, Integer> entityIndexMap;



    public String getBizEntity() {
        return bizEntity;
    }

    public void setBizEntity(String bizEntity) {
        this.bizEntity = bizEntity;
    }

    /**
     * Lazily creates the map, so callers get a writable empty map rather than null even before any
     * setDataRange call.
     */
    public Map<String, String> getDataRangeMap() {
        if (dataRangeMap == null) {
            dataRangeMap = new HashMap<>(16);
        }
        return dataRangeMap;
    }

    /**
     * Stores the range string under the entry key; a second call with the same key replaces the
     * earlier value.
     */
    public void setDataRange(String entityPage,String startAndEnd) {
        if (dataRangeMap == null) {
            dataRangeMap = new HashMap<>(16);
        }
        dataRangeMap.put(entityPage, startAndEnd);
    }


    /**
     * Unlike the data range getter, this returns null until setEntityIndexRange has been called at
     * least once.
     */
    public Map<String, Integer[]> getEntityIndexRangeMap() {
        return entityIndexRangeMap;
    }

    public void setEntityIndexRange(String entityNumber, Integer[] index) {
        if (entityIndexRangeMap == null) {
            entityIndexRangeMap = new HashMap<>(16);
        }
        entityIndexRangeMap.put(entityNumber, index);
    }

    public Map<String, Integer> getNumberMap() {
        // Also swaps in a fresh map when the stored one is empty. A caller should therefore write
        // to the map it just received: an older empty reference may no longer be the stored one.
        if (CollectionUtils.isEmpty(numberMap)) {
            numberMap = new HashMap<>(16);
        }
        return numberMap;
    }

    /**
     * Returns null until addDynamicObject has been called; use getDynamicObjectListSize for a
     * null-safe count.
     */
    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }

    public int getDynamicObjectListSize() {
        if (dynamicObjectList == null) {
            return 0;
        }
        return dynamicObjectList.size();
    }

    public void addDynamicObject(DynamicObject dynamicObject) {
        if (dynamicObjectList == null) {
            dynamicObjectList = new ArrayList<>();
        }
        dynamicObjectList.add(dynamicObject);
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public void setDynamicObjectType(DynamicObjectType dynamicObjectType) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPageEntry() {
        return pageEntry;
    }

    public void setPageEntry(String pageEntry) {
        this.pageEntry = pageEntry;
    }

    /**
     * Returns a new empty set when the entity has no entry or an empty one, so callers can iterate
     * without null checks. setBizFieldBlackListMap must have been called first, because the map
     * itself is not null-checked.
     */
    public Set<String> getBizFieldBlackList(String bizNumber) {
        Set<String> blackListSet = bizFieldBlackListMap.get(bizNumber);
        if(CollectionUtils.isEmpty(blackListSet)){
            return Sets.newHashSetWithExpectedSize(0);
        }
        return blackListSet;
    }

    public void setBizFieldBlackListMap(Map<String, Set<String>> bizFieldBlackListMap) {
        this.bizFieldBlackListMap = bizFieldBlackListMap;
    }

    /**
     * Returns null for an unknown entry, and for every entry when setEntityIndexMap got a single
     * type. Requires setEntityIndexMap to have run first.
     */
    public Integer getEntityIndex(String entityNumber) {
        return entityIndexMap.get(entityNumber);
    }

    /**
     * Numbers entity types from 1 in list order, e.g. [A, B, C] gives A=1, B=2, C=3. A single-type
     * or empty list leaves the map empty. A duplicate name ends up with its last index.
     */
    public void setEntityIndexMap(List<MainEntityType> entityTypeList) {
        this.entityIndexMap = new LinkedHashMap<>(16);
        // 如果只有一个实体分录直接返回，无需赋值
        if(entityTypeList.size()==1){
            return;
        }
        int index=1;
        for (MainEntityType mainEntityType : entityTypeList) {
            this.entityIndexMap.put(mainEntityType.getName(),index++);
        }
    }
}
