package kd.hdtc.hrdi.business.domain.middle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 中间表领域服务
 */
public interface IMidTableDomainService {

    /**
     * 生成中间表的空动态对象
     *
     * @param midTableNumber midTableNumber
     * @return dyn
     */
    DynamicObject generateEmptyDynamicObject(String midTableNumber);

    /**
     * 将同步数据加工成中间表数据（包含从数据库中查旧数据并合并）
     *
     * @param bizEntityNumber bizEntityNumber
     * @param sourceSysKey    sourceSysKey
     * @param sourceRowsParam sourceRowsParam
     * @param sourceRows      sourceRows
     * @return 中间表数据数组
     */
    DynamicObject[] transferMidTableDyn(String bizEntityNumber, String sourceSysKey, String sourceRowsParam, List<Map<String, Object>> sourceRows);

    /**
     * 保存中间表数据
     *
     * @param dynamicObjects dyn列表
     */
    void saveMidTableData(DynamicObject[] dynamicObjects);

    /**
     * 校验中间表的参数
     *
     * @param midTableNumber 中间表编码
     * @param sourceRows 源数据
     */
    void syncMidTableValidate(String midTableNumber, List<Map<String, Object>> sourceRows);
}
