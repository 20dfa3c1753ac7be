package kd.hdtc.hrdi.business.domain.middle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.log.EntityModifyInfo;

/**
 * 中间表操作日志
 */
public interface IMidTableLogDomainService {

    /**
     * 初始化
     *
     * @param midTableDynamicObjectType dyn类型
     * @param dynamicObjects            dyn列表
     * @param midTableNumber            midTableNumber
     */
    void init(DynamicObjectType midTableDynamicObjectType, DynamicObject[] dynamicObjects, String midTableNumber);

    /**
     * 批量插入日志
     *
     * @param dynamicObjects dyn列表
     */
    void batchInsertLog(DynamicObject[] dynamicObjects);

    /**
     * 获取实体差异对象
     *
     * @param midTableNumber midTableNumber
     * @return 实体差异
     */
    EntityModifyInfo getEntityModifyInfo(String midTableNumber);

    /**
     * 对比差异
     *
     * @param newMidTableObject new差异
     * @param oldMidTableObject old差异
     * @return 实体差异
     */
    EntityModifyInfo compare(DynamicObject newMidTableObject, DynamicObject oldMidTableObject);

}
