package kd.hdtc.hrdi.business.domain.middle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * 中间表配置-领域服务
 */
public interface IMidTableConfigDomainService {

    /**
     * 根据biz和entity生成树结构数据，需要将主表的字段合并
     *
     * @param midTableConfigBo Bo类，用于连接service和业务模板
     */
    void buildFieldsTreeByEntity(MidTableConfigBo midTableConfigBo);

    /**
     * 根据业务单据编码获取中间表编码
     *
     * @param bizEntity 业务单据编码
     * @return 中间表编码
     */
    String getMidTableName(String bizEntity);

    /**
     * 把旧的【子分录数据】映射到新的【字段树】上
     *
     * @param oldEntryCollection 旧数据
     * @param config             Bo类，用于连接service和业务模板
     * @return 映射后的新数据
     */
    List<DynamicObject> buildEntryByOldValue(DynamicObjectCollection oldEntryCollection, MidTableConfigBo config);

    /**
     * 获取模版中配置的预置业务实体的值
     *
     * @return 预置业务实体值
     */
    DynamicObject[] synPresetDataFromMidTableTpl();

    /**
     * 获取支持中间表的业务应用ID列表
     *
     * @return 应用ID列表
     */
    List<String> getBizAppIds();

    /**
     * 根据中间表配置ID获取字段配置列表，用于创建物理表
     *
     * @param ids 中间表配置ID列表
     * @return map(key-中间表配置ID，value-表结构参数)
     */
    Map<Long, MetadataGenParam> batchBuildGenParam(Set<Long> ids);

    /**
     * 获取中间表配置信息
     *
     * @param midTableNumber 中间表编码
     * @return 中间表配置信息
     */
    MidTableConfig getMidTableConfigByMidTable(String midTableNumber);

    /**
     * 获取中间表配置信息
     *
     * @param bizEntity 业务实体编码
     * @return 中间表配置信息
     */
    MidTableConfig getMidTableConfigByBizNumber(String bizEntity);

    /**
     * 获取业务实体的所有字段
     *
     * @param bizEntityNumber  业务实体编码
     * @param dimSysFieldAlias true-去除系统字段，false-非去除系统字段
     * @return map(key-实体分录编码，value-字段列表)
     */
    Map<String, List<MidTableConfigField>> getEntityFieldByBizNumber(String bizEntityNumber, boolean dimSysFieldAlias);

    /**
     * 根据中间表编码获取整型字段列表
     *
     * @param midTableNumber 中间表编码
     * @return 整型字段列表
     */
    List<String> getMidTableIntFieldListByMidTable(String midTableNumber);

    /**
     * 查询中间表配置列表
     *
     * @param table 中间表编码
     * @param bizEntity 业务实体编码
     * @param midTableConfigIds 中间表配置ID
     * @return 中间表配置对象列表
     */
    DynamicObject[] queryMidTableConfig(String table, String bizEntity, List<Long> midTableConfigIds);

    /**
     * 删除中间表配置
     *
     * @param id 中间表配置ID
     */
    void deleteMidTableConfigById(Long id);

    /**
     * 删除中间表配置
     *
     * @param number 业务实体编码
     */
    void deleteMidTableConfigByNumber(String number);

    /**
     * 删除中间表
     *
     * @param entityNumberList 分录编码列表
     */
    void deleteByEntity(List<String> entityNumberList);

    /**
     * 判断配置模板字段是否必填
     *
     * @param bizEntity 业务实体编码
     * @param field 字段
     * @return boolean
     */
    boolean isConfigTplMustInput(String bizEntity, String field);
}
