package kd.hdtc.hrdi.business.domain.middle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 中间表数据增删改查服务
 */
public interface IMidTableDataService {

    /**
     * 查询中间表数据
     *
     * @param bizNumber       业务实体编码
     * @param selectFields    结果字段
     * @param configTemplates 中间表配置ID
     * @return 中间表数据列表
     */
    DynamicObject[] query(String bizNumber, String selectFields, List<Long> configTemplates);

    /**
     * 保存中间表数据
     *
     * @param dynamicObjects dyn列表
     * @return 保存后的结果列表
     */
    Object[] save(String bizNumber, DynamicObject[] dynamicObjects);

}
