package kd.hdtc.hrdi.business.domain.datamapping.entity;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntRowResult;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * 主数据对象基础数据实体对应关系数据实体服务接口
 *
 */
public interface IDataMappingEntityService extends IBaseEntityService {

    /**
     * 根据业务实体ID、源系统ID及源系统源数据ID获取数据映射信息
     *
     * @param entityObjId          实体ID
     * @param sourceSysId          源系统ID列表
     * @param sourceSysDataKeyList 源系统数据记录ID列表
     * @return 数据映射动态对象列表
     */
    List<DynamicObject> query(String entityObjId, Set<Long> sourceSysId, Set<String> sourceSysDataKeyList);

    /**
     * 构建QFilter
     *
     * @param entityObjId          实体ID
     * @param sourceSysId          源系统ID列表
     * @param sourceSysDataKeyList 源系统数据记录ID列表
     * @return QFilter
     */
    default QFilter[] buildQueryQFilters(String entityObjId, Set<Long> sourceSysId, Set<String> sourceSysDataKeyList) {
        // All three filters are combined with AND, so a row must match the entity, one of the
        // source systems and one of the source keys.
        QFilter entityObjQFilter = new QFilter("entityobjid", "=", entityObjId);
        // Source systems are matched by id through the reference field, while source keys are
        // matched as plain values.
        QFilter sourceSysQFilter = new QFilter("hrdisourcesys.id",
                "in", sourceSysId);
        QFilter sourceSysDataKeyQFilter = new QFilter("hrdisourcesyskey", "in",
                sourceSysDataKeyList);
        return new QFilter[]{entityObjQFilter, sourceSysQFilter, sourceSysDataKeyQFilter};
    }

    /**
     * 映射
     *
     * @param dataMapping   数据映射
     * @param dataMappingDy 数据映射动态对象
     * @return 数据映射
     */
    default DataMapping toDataMapping(DataMapping dataMapping, DynamicObject dataMappingDy) {
        // A null row leaves the passed mapping unchanged, so the caller keeps its own bizdatakey
        // for records with no stored mapping.
        if (Objects.nonNull(dataMappingDy)) {
            dataMapping.setBizDataKey(dataMappingDy.getLong("bizdatakey"));
        }
        return dataMapping;
    }

    /**
     * 获取空的数据映射动态对象
     *
     * @return 数据映射动态对象
     */
    DynamicObject getEmptyObject();
    /**
     * 添加数据映射上的其他字段
     *
     * @param dm              数据映射
     * @param dataMapping     数据映射
     */
    default void setDataMappingOtherField(DataMapping dm,DataMapping dataMapping){}
    /**
     * 设置查询映射上的其他字段
     * @param midDynamicObjectList 中间表动态对象列表
     * @param dataMapping     数据映射
     */
    default void setQueryMappingOtherField(List<DynamicObject> midDynamicObjectList, DataMapping dataMapping){}


    /**
     * 添加其他需要更新的数据映射关联ID
     * @param needSaveDataMappingList       需要保存的数据映射列表
     * @param bizDataSyncDataMappingBoList  业务数据同步对应的数据映射对象列表
     */
    default void addDataMappingOtherFieldId(List<DataMapping> needSaveDataMappingList,
                                                   List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList){

    }

    /**
     * 更新数据映射的生效状态
     *
     * @param intRowResultList 行结果列表
     */
    default void updateDataMappingEffectiveStatus(List<IntRowResult> intRowResultList){
    }

    /**
     * 更新动态对象
     *
     * @param dataMappingDy 数据映射动态对象
     * @param dataMapping 数据映射
     * @return {@link DynamicObject}
     */
    default DynamicObject toDynamicObject(DynamicObject dataMappingDy, DataMapping dataMapping) {
        // 不存在映射关系,新建
        if (Objects.isNull(dataMappingDy)) {
            // A new row gets all key fields, while an existing row only has bizdatakey and the
            // optional fields updated; the entity, source system and source key of a row never
            // change here.
            return create(dataMapping);
        }
        // 修改
        modify(dataMappingDy, dataMapping);
        return dataMappingDy;
    }

    /**
     * 修改动态对象
     *
     * @param dy          动态对象
     * @param dataMapping 数据映射
     */
    default void modify(DynamicObject dy, DataMapping dataMapping) {
        // 必要字段:业务数据
        dy.set("bizdatakey", dataMapping.getBizDataKey());
        // Called last, so an override of addOtherField can overwrite bizdatakey as well.
        addOtherField(dy, dataMapping);
    }

    /**
     * 添加其他字段
     *
     * @param dy          动态对象
     * @param dataMapping 数据映射
     */
    default void addOtherField(DynamicObject dy, DataMapping dataMapping) {
    }

    /**
     * 创建
     *
     * @param dataMapping 数据映射
     * @return {@link DynamicObject}
     */
    default DynamicObject create(DataMapping dataMapping) {
        // The object comes from getEmptyObject, so each implementation decides which entity the
        // new row belongs to.
        DynamicObject dy = getEmptyObject();
        // 必要字段:实体对象ID,源系统,源系统数据ID,业务数据
        dy.set("entityobjid", dataMapping.getEntityObjId());
        dy.set("hrdisourcesys", dataMapping.getSourceSys());
        dy.set("hrdisourcesyskey", dataMapping.getSourceDataKey());
        dy.set("bizdatakey", dataMapping.getBizDataKey());
        // Runs after the required fields are set, so optional fields may depend on them or replace
        // them.
        addOtherField(dy, dataMapping);
        return dy;
    }
}
