/*
 * Pairs a group of intermediate-table rows with the business object created from them, and builds
 * the DataMapping used to query for that object's mapping. toQueryMapping fills the entity, source
 * system and source key from the first row, then lets the entity-specific
 * IDataMappingEntityService add further query fields, and stores the result. setMappingIdToBizDy
 * later copies the mapping's business key into the new object's id. The current business object
 * and otherInfo are slots filled by callers.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.DataMappingFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.common.pojo.DataMapping;

public class BizDataSyncDataMappingBo {
    private static final Log LOG = LogFactory.getLog(BizDataSyncDataMappingBo.class);
    /**
     * 中间表数据
     */
    private List<DynamicObject> midDynamicObjectList;
    /**
     * 过程中新创建的业务动态对象
     */
    private DynamicObject bizDynamicObject;

    /**
     * 当前业务动态对象
     */
    private DynamicObject currentBizDynamicObject;

    /**
     * 其他信息，实体不同，其它信息也不同
     */
    private Object otherInfo;

    /**
     * 对应的关系映射
     */
    private DataMapping dataMapping;

    public BizDataSyncDataMappingBo(List<DynamicObject> midDynamicObjectList, DynamicObject bizDynamicObject) {
        this.midDynamicObjectList = midDynamicObjectList;
        this.bizDynamicObject = bizDynamicObject;
    }

    public DynamicObject getCurrentBizDynamicObject() {
        return currentBizDynamicObject;
    }

    public void setCurrentBizDynamicObject(DynamicObject currentBizDynamicObject) {
        this.currentBizDynamicObject = currentBizDynamicObject;
    }

    public List<DynamicObject> getMidDynamicObjectList() {
        return midDynamicObjectList;
    }

    public DynamicObject getBizDynamicObject() {
        return bizDynamicObject;
    }

    public DataMapping getDataMapping() {
        return dataMapping;
    }

    public void setDataMapping(DataMapping dataMapping) {
        this.dataMapping = dataMapping;
    }

    public Object getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(Object otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * 设置查询对象
     *
     * @return 用于查询的关系映射
     */
    public DataMapping toQueryMapping(Map<String, DynamicObject> sysNumberSourceSysMap) {
        // The entity id and the entity number used below are both the new object's entity type
        // name.
        DataMapping dataMapping = new DataMapping();
        dataMapping.setEntityObjId(bizDynamicObject.getDataEntityType().getName());
        // Only the first row supplies the source system and key, so all rows in the list are
        // expected to share them. An empty list makes get(0) throw.
        DynamicObject dy = midDynamicObjectList.get(0);
        String entityNumber = bizDynamicObject.getDataEntityType().getName();
        // The row's source-system number is translated through the map. A number missing from the
        // map leaves the source system null.
        dataMapping.setSourceSys(sysNumberSourceSysMap.get(dy.getString("hrdisourcesys")));
        dataMapping.setSourceDataKey(dy.getString("hrdisourcesyskey"));
        // 获取查询对象,获取实体生成对象
        IDataMappingEntityService dataMappingEntityService = new DataMappingFactory().getDataMappingEntityService(entityNumber);
        dataMappingEntityService.setQueryMappingOtherField(midDynamicObjectList, dataMapping);

        // Stored here so that setMappingIdToBizDy, equals and hashCode use this mapping.
        this.dataMapping = dataMapping;
        return dataMapping;
    }

    /**
     * 设置业务数据业务id
     */
    public void setMappingIdToBizDy(){
        // dataMapping is null until toQueryMapping or setDataMapping runs, and calling this
        // earlier throws NullPointerException.
        bizDynamicObject.set("id", dataMapping.getBizDataKey());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        BizDataSyncDataMappingBo that = (BizDataSyncDataMappingBo) obj;
        // currentBizDynamicObject and otherInfo are ignored, so two objects that differ only there
        // are equal. dataMapping is mutable and part of the hash, so it should not change while
        // the object sits in a hash-based collection.
        return Objects.equals(midDynamicObjectList, that.midDynamicObjectList)
                && Objects.equals(bizDynamicObject, that.bizDynamicObject)
                && Objects.equals(dataMapping, that.dataMapping);
    }

    @Override
    public int hashCode() {
        return Objects.hash(midDynamicObjectList, bizDynamicObject, dataMapping);
    }
}
