package kd.hdtc.hrdi.business.application.service.middle;

import java.util.List;

/**
 * 中间表配置应用服务
 *
 */
public interface IMidTableConfigApplicationService {
    /**
     * 同步版本：初始化预置的中间表配置+生成中间表
     */
    void synInitMidTable();

    /**
     * 异步版本：初始化预置的中间表配置+生成中间表
     */
    void asynInitMidTable();

    /**
     * 根据实体清理数据源以及中间表配置
     *
     * @param entityList 清理的实体列表
     */
    void clearByEntityObj(List<String> entityList);
}
