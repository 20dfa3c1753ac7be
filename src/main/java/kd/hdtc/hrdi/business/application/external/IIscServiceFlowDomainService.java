package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;

/**
 * Calls service flows either synchronously or asynchronously.
 */
public interface IIscServiceFlowDomainService {

    /**
     * 根据配置型集成方案ID和服务方法查询主键字段
     * @param cioId 配置型集成方案ID
     * @return 主键字段集合
     */
    List<Object> queryPrimaryKeys(Long cioId);

    /**
     * 同步调用服务流
     * @param args 后台方法参数
     * @return 结果
     */
    Map<String, Object> invokeServiceFlow(Object... args);

    /**
     * 异步调用服务流
     * @param args 后台方法参数
     * @return 执行记录ID
     */
    long asyncInvokeServiceFlow(Object... args);
}
